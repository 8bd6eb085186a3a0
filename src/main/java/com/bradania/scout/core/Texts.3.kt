package com.bradania.scout.core

import java.util.Locale
import kotlin.properties.ReadOnlyProperty

/**
 * The constructor is private, so instances can only be created from inside Texts. Each instance
 * reads its strings from the table chain that starts at table.
 */
class Texts private constructor(
    val language: AppLanguage,
    private val locale: Locale,
    private val table: Table
) {
    /**
     * One level of a lookup chain. Keys in strings are property names of Texts. fallback is the
     * next table to search, and null ends the chain. The first table that contains a key wins,
     * even if the value it maps to is an empty string. The chain must end in null. If tables point
     * back at each other, a key that none of them holds makes the lookup loop forever.
     */
    class Table(val strings: Map<String, String>, val fallback: Table?)

    /**
     * Every property declared "by text" uses its own Kotlin name as the lookup key, so renaming a
     * property changes which entry it reads. A renamed property whose key no table holds shows its
     * own name instead. The getter runs the table search again on every read, because nothing
     * caches the result.
     */
    private val titleOnboarding_promiseTitle by text
    private val choiceWritingGoal by text
    private val contextWhyThesequestionsheader by text
    private val contextAskAboutTopicHeader by text
    private val apparatusVerificationHeader by text
    private val translateOriginalformat by text
    val translateOffer by arg("language")
    private val times by text
    private val translateTitle by text
    private val forYou by text
    private val forYouWhyPrefix by text
    private val forYouWhyContext by text
    private val forYouWhyDiscovery by text
    private val forYouWhyFresh by text
    val whyOne by arg("title")
    val whyTwo by args("first", "second")
    val authorsTwo by args("first", "second")
    val authorsMany by arg("first")
    private val forYouWhyCandidate by text
    private val forYouWhyBuiltIn by text
    private val forYouWhyLibrary by text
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
    val libraryStatusPapers by args("papers", "identified")
    val libraryStatusUpdated by arg("date")
    private val libraryTilePapersOpen by text
    private val libraryTileViewAll by text
    val onboardingPageIndicator by args("page", "pages")
    private val onboardingAddAnotherInterest by text
    private val onboardingBack by text
    private val onboardingFieldKeywords by text
    private val onboardingLibrarySubtitle by text
    private val onboardingLibraryTitle by text
    private val onboardingNext by text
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
    val watchKeywordsFooter by args("days", "count")
    private val myInvitationFallback by text
    private val inviteMorePart1 by text
    private val watchAuthorsFooter by number("days")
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
    private val todayTitle by text
    private val briefingTitle by text
    private val briefingGenerating by text
    val plansPriceYear by arg("price")
    val plansPriceMonth by arg("price")
    val plansPerMonth by arg("price")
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
    val citationmapMapsMade by arg("date")
    private val readerStandardsNotetext by text
    private val readerStandardsNoteoutside2 by text
    private val downloadOnlineVersionOnThisDeviceTitle by text
    private val translationNotSourceSubtitle by text
    private val visibleTextItalicVerifyTitle by text
    private val translationTranslatingIn by text
    private val sourcesSubtitle by text
    val citationmapReasonCitesmap by number("count")
    val citationmapReasonCocitedPaper by number("count")
    val citationmapReasonShared by number("count")
    val citationmapReasonYours by arg("title")
    private val sourcesTitle by text
    private val verificationCheckedGoodSource by text
    private val myInviteTitle by text
    private val shareInviteAction by text
    private val webSourcesTitle by text
    private val watchAuthorsTitle by text
    private val watchKeywordsTitle by text
    private val contextWhyNotcrossref by text
    private val contextWhyfromthehistoryofthetitle by text
    private val openLabel by text
    private val updateNotNowAction by text
    private val updateOpenDownloadAction by text
    private val updateAvailableTitle by text
    private val contactScoutAction by text
    val updateAvailableBody by arg("version")
    private val textPart2 by text
    private val textPart1 by text

    /**
     * These delegates keep no state of their own. thisRef supplies the table, so one delegate
     * object serves every property of every Texts instance.
     */
    companion object {
        // Resolves the property's name in the table, then in its fallbacks.
        private val text: ReadOnlyProperty<Texts, String> = ReadOnlyProperty { thisRef, property ->
            var current: Table? = thisRef.table
            // null means "not found yet". Any non-null value ends the search, including an empty
            // string.
            var found: String? = null
            // The loop stops at the first table that holds the key, or after the last table has
            // been checked. For example, take the chain A -> B -> null, where only B maps
            // "navHome" to "Home". The loop checks A and finds nothing, then checks B, finds
            // "Home", and returns it.
            while (found == null && current != null) {
                found = current.strings[property.name]
                // The pointer moves on even after a hit. That is harmless, because the loop
                // condition tests found before current.
                current = current.fallback
            }
            // When no table in the chain holds the key, the property name itself is returned, for
            // example "navHome". A missing entry therefore shows up as visible text instead of
            // throwing.
            found ?: property.name
        }
    }
}
