/*
 * Supplies the app's user-facing text: each property of Texts resolves, whenever it is read, to a
 * string looked up by that property's own name in a per-language table loaded from a JSON
 * resource. Plain properties return the string directly. Properties built with arg, args or number
 * return a function, and that function replaces {placeholder} tokens when called. The companion
 * caches each language's table and chains every non-English table to the English one. string()
 * checks the own table first, then that fallback, and otherwise returns the key. Instances come
 * from of, forLanguages or the lazy EN and JA singletons, because the constructor is private.
 */
package com.bradania.scout.core

import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.properties.ReadOnlyProperty
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

/**
 * Static user-facing copy. Each text is looked up by its property name in the
 * table of the chosen language, falling back to English and then to the key itself.
 */
class Texts private constructor(
    val language: AppLanguage,
    val locale: Locale,
    private val table: Table,
) {
    /**
     * The delegate uses the Kotlin property name (p.name) as the lookup key. Renaming a property
     * therefore changes its key, and a renamed property that no table defines shows its own name
     * to the user. Nothing is cached per instance, so every read repeats the map lookups.
     */
    val citationmapListSectionDerivative: String by text
    val citationmapListSectionMap: String by text
    val citationmapListSectionPrior: String by text
    val citationmapLoading: String by text
    val citationmapLoadingDetail: String by text
    val citationmapMapsEmptyBody: String by text
    val citationmapMapsEmptyTitle: String by text
    val citationmapMapsKept: String by text
    val citationmapMapsKeptFooter: String by text
    /**
     * Because this is delegated by arg, reading it yields a (String) -> String. The text is looked
     * up only when that function is called, and every "{date}" in it is replaced by the argument.
     * If no table has the key, the key itself comes back and the argument is silently dropped:
     * citationmapMapsMade("x") then returns "citationmapMapsMade".
     */
    val citationmapMapsMade: (String) -> String by arg("date")
    val citationmapMapsPapers: String by text
    val citationmapMapsPapersFooter: String by text
    val citationmapMapsSearch: String by text
    val citationmapMode: String by text
    val citationmapModeGraph: String by text
    val citationmapModeList: String by text
    val citationmapNotupdated: String by text
    /**
     * number substitutes n.toString(), with no digit grouping and no singular or plural choice.
     * For example, 1 and 1500 use the same template, and 1500 is inserted as "1500". Any wording
     * that depends on the count has to live in the template itself.
     */
    val citationmapReasonCitesmap: (Int) -> String by number("count")
    val citationmapReasonCocitedPaper: (Int) -> String by number("count")
    val citationmapReasonShared: (Int) -> String by number("count")
    /**
     * citationmapReasonYours fills {title}. The similarly named citationmapReasonYoursAlt further
     * down is a separate key and a plain text.
     */
    val citationmapReasonYours: (String) -> String by arg("title")
    val citationmapRelationIndirect: String by text
    val citationmapRelationPaperCited: String by text
    val citationmapRelationPaperCites: String by text
    val citationmapRetry: String by text
    val citationmapSearchPrompt: String by text
    val citationmapShare: String by text
    val citationmapShareImage: String by text
    val citationmapShareList: String by text
    val citationmapSource: String by text
    val citationmapTitle: String by text
    val citationmapUntitled: String by text

    /**
     * A property declared without a type takes its type from the delegate: text gives String, arg
     * gives (String) -> String, args gives (String, String) -> String, and number gives (Int) ->
     * String. The key is the name exactly as written, including the underscore in this one.
     */
    private val titleOnboarding_promiseTitle by text
    private val choiceWritingGoal by text
    private val contextWhyThesequestionsheader by text
    private val contextAskAboutTopicHeader by text
    private val apparatusVerificationHeader by text
    private val translateOriginalformat by text
    /**
     * The type is inferred as (String) -> String, and callers pass the value that replaces
     * {language}.
     */
    val translateOffer by arg("language")
    private val times by text
    private val translateTitle by text
    private val forYou by text
    private val forYouWhyPrefix by text
    private val forYouWhyContext by text
    private val forYouWhyDiscovery by text
    private val forYouWhyFresh by text
    val whyOne by arg("title")
    /**
     * args replaces {first} before {second}, and replaces each one at every occurrence. A template
     * may therefore repeat a placeholder or leave one out; a left-out placeholder just means its
     * argument is unused.
     */
    val whyTwo by args("first", "second")
    val authorsTwo by args("first", "second")
    val authorsMany by arg("first")
    private val forYouWhyCandidate by text
    private val forYouWhyBuiltIn by text
    private val forYouWhyLibrary by text
    /**
     * The count is the only input, and number does no plural selection, so the template alone
     * decides how the number reads.
     */
    val laterButton by number("count")
    private val forYouWhyAuthorHistory by text
    private val forYouWhySourceHealth by text
    private val forYouWhyGeneric by text
    private val authorsEmpty by text
    private val authorsNoAuthors by text
    private val authorsNotPreparedYet by text
    private val moreAboutMenu by text
    private val moreAboutOpenSource by text
    private val moreAboutPrivacy by text
    private val moreAboutVersion by text
    private val moreBrowseSources by text
    private val moreFeedbackBody by text
    private val moreFeedbackMenu by text
    private val moreFeedbackSend by text
    private val moreFeedbackSubject by text
    private val moreInviteOnboardingProgress by text
    private val moreInviteOnboardingTitle by text
    private val moreInviteShare by text
    private val moreInviteSubtitle by text
    private val moreInviteSuggestAuthor by text
    private val moreInviteSuggestAuthorBody by text
    private val moreInviteSuggestMissing by text
    private val moreInviteSuggestMissingBody by text
    private val moreInviteSuggestUpdate by text
    private val moreInviteSuggestUpdateBody by text
    private val moreInviteTitle by text
    private val moreManage by text
    private val moreManageAuthors by text
    private val moreManageFavourites by text
    private val moreManageInterests by text
    private val moreManageInviteSection by text
    private val moreManageTitles by text
    private val moreNameDescription by text
    private val moreNamePlaceholder by text
    private val moreNameTitle by text
    private val moreOpenAlexNote by text
    private val moreOpenWebSource by text
    private val morePaperSources by text
    private val moreProfileCountFormat by text
    private val moreProfileEmpty by text
    private val moreProfileShareAuthors by text
    private val moreProfileShareBody by text
    private val moreProfileShareInterests by text
    private val moreProfileShareSheet by text
    private val moreProfileShareSubject by text
    private val moreProfileShareTitle by text
    private val moreProfileShareTitles by text
    private val moreProfileShare by text
    private val moreProfileTitle by text
    private val moreProfileUnnamed by text
    private val moreProfileViewAll by text
    private val moreSavedPapersShare by text
    private val moreSavedPapersSubtitle by text
    private val moreSectionContribute by text
    private val moreSectionFeedback by text
    private val moreSectionHowYouCanHelp by text
    private val moreSectionWhatYouWatch by text
    private val moreSettingsMenu by text
    private val moreShareSheet by text
    private val moreSuitabilityBookmarked by text
    private val moreSuitabilityConnections by text
    private val moreSuitabilityMissing by text
    private val moreSuitabilityNotDownloaded by text
    private val moreSuitabilityReadable by text
    private val moreVerifyCoverageNever by text
    private val moreVerifyCoverageReviewed by text
    private val moreVerifyDetails by text
    private val moreVerifyProgressTitle by text
    private val moreVerifySelectedTitle by text
    private val libraryEmptyTitle by text
    private val libraryEmptyBody by text
    private val librarySearchPlaceholder by text
    private val librarySortNewest by text
    private val librarySortOldest by text
    private val librarySortTitle by text
    private val librarySortAuthor by text
    private val libraryFilterAll by text
    private val libraryFilterUnread by text
    private val libraryFilterSaved by text
    private val libraryFilterDownloaded by text
    private val libraryImportAction by text
    private val libraryImportTitle by text
    private val libraryImportBody by text
    private val libraryExportAction by text
    private val libraryRemoveAction by text
    private val libraryRemoveConfirm by text
    private val libraryRemoveCancel by text
    private val libraryShareAction by text
    private val libraryOpenAction by text
    private val libraryRetryAction by text
    private val libraryRefreshAction by text
    private val librarySelectAll by text
    private val librarySelectNone by text
    private val librarySectionRecent by text
    private val librarySectionOlder by text
    private val librarySectionPinned by text
    private val libraryPinAction by text
    private val libraryUnpinAction by text
    private val libraryMarkRead by text
    private val libraryMarkUnread by text
    private val libraryNoResults by text
    private val libraryOfflineHint by text
    private val librarySyncHint by text
    private val libraryStatusOffline by text
    private val libraryStatusPaused by text
    private val libraryStatusAutomatic by text
    private val libraryStatusCouldnotbeupdated by text
    private val libraryStatusPreparing by text
    private val libraryStatusUpToDate by text
    /**
     * Both arguments are Strings rather than Ints, so callers format the counts before they are
     * substituted for {papers} and {identified}.
     */
    val libraryStatusPapers by args("papers", "identified")
    /**
     * The date arrives as a ready-made string. No date formatting happens here, and the instance's
     * locale is not consulted during substitution.
     */
    val libraryStatusUpdated by arg("date")
    private val libraryTilePapersOpen by text
    private val libraryTileViewAll by text
    /**
     * args accepts only Strings, so the caller converts the page number and the page total before
     * calling.
     */
    val onboardingPageIndicator by args("page", "pages")
    private val onboardingAddAnotherInterest by text
    private val onboardingBack by text
    private val onboardingFieldKeywords by text
    private val onboardingLibrarySubtitle by text
    private val onboardingLibraryTitle by text
    val onboardingNext by text
    private val onboardingPageInterestExample by text
    private val onboardingPersonaliseSubtitle by text
    private val onboardingPersonaliseTitle by text
    private val onboardingPlaceholderAuthor by text
    private val onboardingPlaceholderKeyword by text
    private val onboardingReaderOption by text
    private val onboardingResearchOption by text
    private val onboardingSetUpLater by text
    private val onboardingStart by text
    private val onboardingSubtitle by text
    private val onboardingViewMore by text
    private val onboardingWriteOption by text
    private val onboardingWriteSupportOption by text
    private val moreVerifyStatusFailed by text
    private val moreVerifyStatusSkipped by text
    private val moreVerifyStatusVerified by text
    private val moreVerifySubtitle by text
    private val moreVerifySummaryFailed by text
    private val moreVerifySummarySkipped by text
    private val moreVerifySummaryVerified by text
    private val moreDigestInsightCaution by text
    private val moreDigestInsightFocus by text
    private val moreDigestInsightLinks by text
    private val moreDigestInsightLocked by text
    private val moreDigestInsightMethods by text
    private val moreDigestInsightReader by text
    private val moreDigestInsightStarted by text
    private val moreVerifyTitle by text
    private val moreWatchKeywordsFooter by text
    private val moreWatchSubtitle by text
    private val moreWatchTopicsShare by text
    private val moreWatchTrendFooter by text
    private val moreWatchTrendLabel by text
    private val navFavourites by text
    private val navHome by text
    private val navMore by text
    private val navNew by text
    private val navSaved by text
    private val reportRow by text
    private val whatHappens by text
    private val boundaryBody by text
    private val privacyTitle by text
    private val safeExport by text
    private val boundary by text
    private val feedbackHeader by text
    private val feedbackBullet1 by text
    private val feedbackBullet2 by text
    private val feedbackBullet3 by text
    private val feedbackBullet4 by text
    private val contributeRow2 by text
    private val contributeRow3 by text
    private val versionPattern by text
    private val translationTitle by text
    private val translationBody by text
    private val openviewAvailability by text
    private val historySubtitle by text
    private val noPapers by text
    private val noPapersCompare by text
    private val noPapersCreatePathStreamaleMaterial by text
    /**
     * moreRow fills {count} via number. moreRowSubscribed and moreRowFree further down are
     * separate plain keys and are not variants chosen by this count.
     */
    val moreRow by number("count")
    private val noPapersOpenIcloudPathStreamaleMaterialDownloaded by text
    private val noPapersSendDefaultFreigabeTextundVoice by text
    private val sourceUpdateTitle by text
    private val historyTitle by text
    private val libraryTitle by text
    val inviteMoreTitle by number("count")
    private val findingTitle by text
    private val verifiedBriefingsTitle by text
    private val latestBriefingCount by text
    private val latestBriefing by text
    private val olderBriefings by text
    private val verificationFailed by text
    private val readerActionSavePaper by text
    val whyKeyword by arg("keyword")
    val whyKeywords by args("first", "second")
    val whyAuthor by arg("author")
    private val readerActionVerify by text
    private val readerSourceCertainty by text
    private val readerCachedAvailable by text
    /**
     * The argument order follows the args call: days first, then count, both as strings.
     */
    val watchKeywordsFooter by args("days", "count")
    private val myInvitationFallback by text
    private val inviteMorePart1 by text
    /**
     * Despite taking days, this uses number, so the value must be an Int and is inserted
     * unformatted.
     */
    val watchAuthorsFooter by number("days")
    private val inviteMorePart2 by text
    private val spamHint by text
    private val messageFallback by text
    private val messageFormat by text
    private val feedbackTitle by text
    private val openWebJournal by text
    private val archiveUnavailable by text
    private val archiveCachedTitle by text
    private val incomingGuestKeywordReleases by text
    private val libcoverFound by text
    private val readerModeFull by text
    private val readerModeBasic by text
    private val readerAvailabilityCheck by text
    private val readerIndependentCheckPossible by text
    private val whyCandidateTitle by text
    private val whyIntro by text
    private val whyOutro by text
    private val sourceStillNeedsInternet by text
    private val signInWithBiometrics by text
    private val symbolUnderstand by text
    private val terminologyGloss by text
    private val termsTitle by text
    private val supportModeBasicDetail by text
    val todayTitle by text
    private val briefingTitle by text
    private val briefingGenerating by text
    /**
     * The plan price texts take a price string that is already formatted. No currency formatting
     * or locale handling takes place in this class.
     */
    val plansPriceYear by arg("price")
    val plansPriceMonth by arg("price")
    val plansPerMonth by arg("price")
    /**
     * The trial texts have two placeholders each, and the first argument is the trial length. If a
     * template spells its placeholder differently from the name given here, that placeholder is
     * left in the output unchanged.
     */
    val plansTrialWeeks by args("weeks", "price")
    val plansTrialDays by args("days", "price")
    private val verifyNotFound by text
    private val libraryDownloaded by text
    private val filterRelatedCount by text
    private val resetFilters by text
    private val setupSourceMessage by text
    private val setupSourceNextStep by text
    private val synchronizationErrorText by text
    private val synchronizationErrorTitle by text
    private val connectionUnusualTextHint by text
    private val readerConfirmedOnlineVersion by text
    /**
     * The plan status texts insert a caller-formatted date for {date} and perform no date handling
     * of their own.
     */
    val plansStatusTrial by arg("date")
    val plansStatusRenews by arg("date")
    val plansStatusEnds by arg("date")
    private val readerOnlineVersionColon by text
    private val termsSubtitle by text
    private val briefingsSubtitle by text
    private val myInterestsAndAuthors by text
    private val runWatchRadar by text
    private val briefingSettingsTitoleakfasttilttitleemptytitle by text
    private val addKeywordAction by text
    private val forYouEmptyTitle by text
    private val candidatesEmptyTitle by text
    val citationmapActionOpencited by arg("title")
    private val readerUnsupportedCleanReader by text
    private val moreSuitabilityNote by text
    private val citationmapActionRefresh by text
    private val citationmapAlsoCutHint by text
    private val citationmapBubbleFooter by text
    private val citationmapBubbleTitle by text
    private val citationmapConnectionCount by text
    private val citationmapIndirectFooter by text
    private val citationmapListFooter by text
    private val citationmapListTitle by text
    /**
     * This substitutes {count}. For example, if the template were "{count} new",
     * citationmapFreshCount(3) would return "3 new".
     */
    val citationmapFreshCount by number("count")
    private val citationmapMapsMadeFor by text
    val citationmapListCountDerivative by number("count")
    val citationmapListCountPrior by number("count")
    private val citationmapOpenHint by text
    private val citationmapPathScoutRecommendedFormat by text
    private val citationmapPathScoutSaved by text
    private val citationmapPathUnknown by text
    private val citationmapPreparingHint by text
    private val citationmapReasonAuthor by text
    private val citationmapReasonGeneral by text
    private val citationmapReasonYoursAlt by text
    private val readerLoadingColon by text
    private val readerStandardsNotetext by text
    private val readerStandardsNoteoutside2 by text
    private val downloadOnlineVersionOnThisDeviceTitle by text
    private val translationNotSourceSubtitle by text
    private val visibleTextItalicVerifyTitle by text
    private val translationTranslatingIn by text
    private val sourcesSubtitle by text
    private val sourcesTitle by text
    private val verificationCheckedGoodSource by text
    private val myInviteTitle by text
    private val shareInviteAction by text
    private val webSourcesTitle by text
    val watchAuthorsTitle by text
    val watchKeywordsTitle by text
    private val contextWhyNotcrossref by text
    private val contextWhyfromthehistoryofthetitle by text
    private val openLabel by text
    private val updateNotNowAction by text
    private val updateOpenDownloadAction by text
    private val contactScoutAction by text
    private val textPart2 by text
    private val textPart1 by text

    /**
     * To check whether the current language translates one of these itself, rather than borrowing
     * English, use hasOwn with the property name. hasOwn ignores the fallback table.
     */
    val appName: String by text
    val todayNoneTitle: String by text
    val todayNoneBody: String by text
    val todayDoneTitle: String by text
    val todayDoneBody: String by text
    val actionRead: String by text
    val actionLater: String by text
    val actionDismiss: String by text
    val actionUndo: String by text
    val sortedRead: String by text
    val sortedLater: String by text
    val sortedDismissed: String by text

    val sampleTry: String by text
    val sampleNote: String by text
    val sampleEnd: String by text
    val laterTitle: String by text
    val laterEmptyTitle: String by text
    val laterEmptyBody: String by text
    val aboutTitle: String by text
    val aboutWhat: String by text
    val aboutPrivacyTitle: String by text
    val aboutPrivacy: String by text
    val aboutShare: String by text
    val aboutVersion: String by text
    val emptyNoDoiTitle: String by text
    val emptyNoDoiBody: String by text
    val emptyNoCatalogueTitle: String by text
    val emptyNoCatalogueBody: String by text
    val handoffMissingTitle: String by text
    val handoffMissingBody: String by text
    val handoffMissingKept: String by text
    /**
     * readerOpen, readerPlay and readerWeb below choose between these Zotero/Mendeley pairs by
     * ReaderApp.
     */
    val readerOpenZotero: String by text
    val readerOpenMendeley: String by text
    val readerStoreZotero: String by text
    val readerStoreMendeley: String by text
    val readerPlayZotero: String by text
    val readerPlayMendeley: String by text
    val readerWebZotero: String by text
    val readerWebMendeley: String by text
    val commonClose: String by text
    val commonDone: String by text
    val welcomeTitle: String by text
    val welcomePointDaily: String by text
    val welcomePointSort: String by text
    val welcomePointRead: String by text
    val welcomeStart: String by text
    /**
     * surveyAnswer below maps each SurveyAnswer to one of the four answer texts that follow.
     */
    val surveyQuestion: String by text
    val surveyAnswerVeryDisappointed: String by text
    val surveyAnswerSomewhatDisappointed: String by text
    val surveyAnswerNotDisappointed: String by text
    val surveyAnswerNoLongerUse: String by text
    val noticeTitle: String by text
    val noticeBody: String by text
    val noticeChannel: String by text
    val contactFooter: String by text
    val contactMail: String by text
    val dailyHow: String by text
    val dailyHowTitle: String by text
    val dailyLater: String by text
    val dailyNoticeFooter: String by text
    val dailyNoticeNotAsked: String by text
    val dailyNoticeOff: String by text
    val dailyNoticeOn: String by text
    val dailyNoticeOpen: String by text
    val dailyNoticeStatus: String by text
    val dailyNoticeTitle: String by text
    val dailySorted: String by text
    val dailyTranslateFooter: String by text
    val dailyTranslateIos17: String by text
    val dailyTranslateTitle: String by text
    val familyAppStore: String by text
    val familyOpen: String by text
    val familyPageFooter: String by text
    val familyPageHeader: String by text
    val familyProductLatexLine: String by text
    val familyProductLatexName: String by text
    val familyProductLatexPrice: String by text
    val familyProductMendeleyLine: String by text
    val familyProductMendeleyName: String by text
    val familyProductMendeleyPrice: String by text
    val familyProductZoteroLine: String by text
    val familyProductZoteroName: String by text
    val familyProductZoteroPrice: String by text
    val faqAccountA: String by text
    val faqAccountQ: String by text
    val faqDevicesA: String by text
    val faqDevicesQ: String by text
    val faqFreeA: String by text
    val faqFreeQ: String by text
    val faqMoreA: String by text
    val faqMoreQ: String by text
    val faqPaidA: String by text

    val faqPaidQ: String by text
    val faqReaderA: String by text
    val faqReaderQ: String by text
    val faqSentA: String by text
    val faqSentQ: String by text
    val faqSourceA: String by text
    val faqSourceQ: String by text
    val faqThreeA: String by text
    val faqThreeQ: String by text
    // ---- Help --------------------------------------------------------------
    val guideHowBody: String by text
    val guideHowTitle: String by text
    val guideIntro: String by text
    val guideLaterBody: String by text
    val guideNoticeBody: String by text
    val guideReadBody: String by text
    val guideReadTitle: String by text
    val guideRequirementsBody: String by text
    val guideRequirementsTitle: String by text
    val guideSampleBody: String by text
    val guideSite: String by text
    val guideSortBody: String by text
    val guideSortTitle: String by text
    val guideStartBody: String by text
    val guideStartTitle: String by text
    val guideTopics: String by text
    val helpMore: String by text
    val libraryFooter: String by text
    val libraryReaders: String by text
    val librarySample: String by text
    val librarySampleFooter: String by text
    val libraryStatusNotInstalled: String by text
    val libraryStatusNotShared: String by text
    val onboardingPage3Title: String by text
    val onboardingPrivacyTitle: String by text
    val onboardingSkip: String by text
    val onboardingSkipA11y: String by text
    val plansCurrent: String by text
    val plansFree: String by text
    val plansFreeDaily: String by text
    val plansFreeExtras: String by text
    val plansFreeFooter: String by text
    val plansFreeLibrary: String by text
    val plansFreeSort: String by text
    val plansFreeTitle: String by text
    val plansReaderTitle: String by text
    // ---- Settings ----------------------------------------------------------
    val settingsAboutApp: String by text
    val settingsAboutBuild: String by text
    val settingsAboutContact: String by text
    val settingsAboutLegal: String by text
    val settingsAboutLicenses: String by text
    val settingsAboutPrivacy: String by text
    val settingsAboutTerms: String by text
    val settingsAppearance: String by text
    val settingsAppearanceDark: String by text
    val settingsAppearanceLight: String by text
    val settingsAppearanceSystem: String by text
    val settingsCategoryDaily: String by text
    val settingsCategoryFaq: String by text
    val settingsCategoryGeneral: String by text
    val settingsCategoryGuide: String by text
    val settingsCategoryLibrary: String by text
    val settingsCategoryPlans: String by text
    val settingsCategoryProducts: String by text
    val settingsCategoryTroubleshooting: String by text
    val settingsLanguage: String by text
    val settingsLanguageFooter: String by text
    val settingsLanguageSystem: String by text
    val settingsShareFooter: String by text
    val settingsTitle: String by text
    val troubleDoiBody: String by text
    val troubleFewerBody: String by text
    val troubleFewerTitle: String by text
    val troubleFixes: String by text
    val troubleLibraryBody: String by text
    val troubleLibraryTitle: String by text
    val troubleNoticeBody: String by text
    val troubleNoticeTitle: String by text
    val troubleProblems: String by text
    val troubleReadBody: String by text
    val troubleReadTitle: String by text
    val troubleReload: String by text
    val troubleReloadDone: String by text
    val troubleReloadFooter: String by text
    val troubleSameBody: String by text
    val troubleSameTitle: String by text
    // ---- Welcome -----------------------------------------------------------
    val welcomeAgainTitle: String by text
    val welcomeBrandBody: String by text
    val welcomeFreeBody: String by text
    val welcomeFreeFootnote: String by text
    val welcomeLibraryFound: String by text
    val welcomeLibraryNone: String by text
    val welcomePrivacyNote: String by text
    val welcomeSortFootnote: String by text
    val plansPlusAll: String by text
    val plansPlusMap: String by text

    val plansPlusWatch: String by text
    val settingsCategoryWatch: String by text

    val moreTitle: String by text
    val moreRowSubscribed: String by text
    val moreRowFree: String by text

    val moreEmptyTitle: String by text
    val moreEmptyBody: String by text
    val moreFooter: String by text

    val inviteMoreBody: String by text
    val inviteWatchTitle: String by text
    val inviteWatchBody: String by text
    val inviteMapTitle: String by text
    val inviteMapBody: String by text
    val invitePlans: String by text
    val inviteFree: String by text

    val watchKeywordPlaceholder: String by text
    val watchAdd: String by text

    val watchAuthorAdd: String by text
    val watchAuthorPlaceholder: String by text
    val watchAuthorFooter: String by text
    val watchAuthorFailed: String by text

    val watchJapanese: String by text
    val watchJapaneseFooter: String by text

    val watchJstageTerms: String by text
    val watchPrivacy: String by text

    val guideSubscription: String by text
    val guideMoreBody: String by text
    val guideWatchBody: String by text
    val guideMapTitle: String by text
    val guideMapBody: String by text
    val faqOwnerQ: String by text
    val faqOwnerA: String by text
    val faqCancelQ: String by text
    val faqCancelA: String by text
    val troubleRestoreTitle: String by text
    val troubleRestoreBody: String by text

    val plansPlusTitle: String by text
    val plansPlusJapanese: String by text
    val plansPlusFooter: String by text

    val plansOffersTitle: String by text
    val plansOffersOwner: String by text
    val plansOwnerNote: String by text
    val plansYearly: String by text
    val plansMonthly: String by text
    val plansStartTrial: String by text
    val plansSubscribe: String by text
    val plansDisclosure: String by text
    val plansRestore: String by text
    val plansRestoreFound: String by text
    val plansRestoreNone: String by text
    val plansManage: String by text
    val plansSubscribed: String by text
    val plansNameYearly: String by text
    val plansNameMonthly: String by text
    val plansUnavailable: String by text
    val plansRetry: String by text
    val plansThanks: String by text
    val plansPending: String by text
    val plansFailed: String by text
    val plansReaderText: String by text

    val citationmapActionBack: String by text
    val citationmapActionCopied: String by text
    val citationmapActionCopydoi: String by text
    val citationmapActionPage: String by text
    val citationmapActionPdf: String by text
    val citationmapActionReseed: String by text
    val citationmapBadgeFresh: String by text
    val citationmapBadgeLibrary: String by text
    val citationmapBadgeRetracted: String by text
    val citationmapFailedBusy: String by text
    val citationmapFailedFailed: String by text
    val citationmapFailedNotfound: String by text
    val citationmapFailedToofew: String by text
    val citationmapLapsed: String by text

    val updateRequiredTitle: String by text
    val updateRequiredBody: String by text
    val updateAvailableTitle: String by text
    /**
     * This is the only function-valued text in this group. The version string is inserted as given
     * wherever {version} appears.
     */
    val updateAvailableBody: (String) -> String by arg("version")
    val updateAction: String by text
    val updateLater: String by text

    /**
     * The when is used as an expression with no else branch. It compiles only while these four
     * branches cover every SurveyAnswer value, so adding a value requires a new branch and a
     * matching text property.
     */
    fun surveyAnswer(answer: SurveyAnswer): String =
        when (answer) {
            SurveyAnswer.VERY_DISAPPOINTED ->
                surveyAnswerVeryDisappointed
            SurveyAnswer.SOMEWHAT_DISAPPOINTED ->
                surveyAnswerSomewhatDisappointed
            SurveyAnswer.NOT_DISAPPOINTED ->
                surveyAnswerNotDisappointed
            SurveyAnswer.NO_LONGER_USE ->
                surveyAnswerNoLongerUse
        }

    /**
     * Only ZOTERO selects the Zotero text. Every other ReaderApp value falls through to the
     * Mendeley text, including any value added to that type later.
     */
    fun readerOpen(app: ReaderApp): String =
        if (app == ReaderApp.ZOTERO) readerOpenZotero else readerOpenMendeley

    /**
     * This makes the same two-way choice as readerOpen, for the Play texts.
     */
    fun readerPlay(app: ReaderApp): String =
        if (app == ReaderApp.ZOTERO) readerPlayZotero else readerPlayMendeley

    /**
     * This makes the same two-way choice as readerOpen, for the web texts.
     */
    fun readerWeb(app: ReaderApp): String =
        if (app == ReaderApp.ZOTERO) readerWebZotero else readerWebMendeley

    /** The text for [key] in this language, else in the fallback table, else [key] itself. */
    fun string(key: String): String =
        table.strings[key] ?: table.fallback?.strings?.get(key) ?: key

    /** Whether this language's own table defines [key]. */
    fun hasOwn(key: String): Boolean = table.strings.containsKey(key)

    /**
     * The companion holds the shared delegates and the table cache. Texts instances created for
     * the same language therefore read from the same cached Table.
     */
    companion object {
        // A single stateless delegate serves every plain text property. It takes the key from the
        // KProperty supplied on each access.
        private val text = ReadOnlyProperty<Texts, String> { t, p -> t.string(p.name) }

        // This cache is shared by all instances, and entries are never removed. A table whose load
        // failed therefore stays empty for the rest of the process, and nothing retries it.
        private val tables = ConcurrentHashMap<AppLanguage, Table>()

        // This parses resource text into a JSON tree inside table().
        private val json = Json { ignoreUnknownKeys = true }

        // FOLDER is the resource folder, so a language whose id is "xx" loads texts/xx.json from
        // the classpath.
        const val FOLDER = "texts"

        // Texts that fill one `{name}` placeholder.
        private fun arg(name: String): ReadOnlyProperty<Texts, (String) -> String> =
            ReadOnlyProperty { t, p -> { v: String -> t.string(p.name).replace("{$name}", v) } }

        // Texts that fill two placeholders.
        private fun args(first: String, second: String): ReadOnlyProperty<Texts, (String, String) -> String> =
            ReadOnlyProperty { t, p ->
                { a: String, b: String ->
                    t.string(p.name).replace("{$first}", a).replace("{$second}", b)
                }
            }

        // Texts that fill one numeric placeholder.
        private fun number(name: String): ReadOnlyProperty<Texts, (Int) -> String> =
            ReadOnlyProperty { t, p -> { n: Int -> t.string(p.name).replace("{$name}", n.toString()) } }

        // The default locale comes from formattingLocale with an empty preference list. Each call
        // builds a new Texts, but the Table behind it comes from the cache.
        fun of(
            language: AppLanguage,
            locale: Locale = AppLanguage.formattingLocale(language, emptyList()),
        ): Texts = Texts(language, locale, table(language))

        // This resolves the language from the preference list. It then passes that same list to
        // formattingLocale, instead of the empty list used by of's default.
        fun forLanguages(languages: List<String>): Texts {
            val language = AppLanguage.resolve(languages)
            return of(language, AppLanguage.formattingLocale(language, languages))
        }

        // Each singleton is built on first access and reused afterwards. Both use the cached
        // tables, and JA's table falls back to EN's.
        val EN: Texts by lazy { of(AppLanguage.EN) }
        val JA: Texts by lazy { of(AppLanguage.JA) }

        // Loads `texts/<id>.json` once per language; only string values under "strings" are kept.
        private fun table(language: AppLanguage): Table =
            tables.getOrPut(language) {
                // EN is the root and has no fallback; every other language loads or reuses the
                // English table first. This nested call runs inside getOrPut's default lambda.
                // Kotlin's getOrPut for concurrent maps computes the value before calling
                // putIfAbsent and holds no lock meanwhile, so the recursive insert of EN proceeds.
                // Under contention the lambda may run more than once, but every caller ends up
                // with the Table that was stored first.
                val fallback = if (language == AppLanguage.EN) null else table(AppLanguage.EN)
                // A missing resource makes read return null. Unparsable JSON, or a root that is
                // not an object, makes parsing or jsonObject throw inside runCatching. In each of
                // these cases root becomes null, and the result is an empty table that still falls
                // back to English.
                val root = read("$FOLDER/${language.id}.json")?.let {
                    runCatching { json.parseToJsonElement(it).jsonObject }.getOrNull()
                }
                // Only string primitives are kept. For {"strings": {"a": "x", "b": 3, "c": null}},
                // the table holds just a -> x, because 3 and null are primitives whose isString is
                // false. A missing or non-object "strings" entry yields an empty map, and all
                // other top-level keys are ignored.
                val strings = (root?.get("strings") as? JsonObject).orEmpty()
                    .mapNotNull { (k, v) ->
                        (v as? JsonPrimitive)?.takeIf { it.isString }?.let { k to it.content }
                    }
                    .toMap()
                // A Table keeps only its direct fallback, and string() looks just one level down.
                // That reaches English for every other language, while English itself ends at the
                // key.
                Table(strings, fallback)
            }

        // Returns the resource's text, or null if the classpath has no such resource.
        private fun read(path: String): String? {
            // The class loader reference is null when a class comes from the bootstrap loader, so
            // the system loader is used in that case.
            val classLoader = Texts::class.java.classLoader ?: ClassLoader.getSystemClassLoader()
            // use closes the stream even if reading throws. decodeToString reads the bytes as
            // UTF-8 and, by default, substitutes the replacement character for malformed sequences
            // instead of failing.
            return classLoader.getResourceAsStream(path)?.use { it.readBytes().decodeToString() }
        }
    }

    /** A loaded language: its own strings, chained to a lower-priority [fallback]. */
    class Table(val strings: Map<String, String>, val fallback: Table?)

}
