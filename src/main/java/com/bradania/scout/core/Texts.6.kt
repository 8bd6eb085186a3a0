package com.bradania.scout.core

import kotlin.properties.ReadOnlyProperty

/**
 * Text accessors for the settings, more, invite, watch, guide, FAQ, troubleshooting,
 * plans and citation map screens. Most are plain strings read through the shared
 * text delegate; the rest take arguments and read through their own delegates.
 */
class Texts {

    /**
     * The text delegate builds its key from the property name, so renaming a plain string property
     * here changes which text it reads. For example, plansPlusMap reads the key "plansPlusMap".
     */
    val plansPlusMap: String by text
    val plansPlusWatch: String by text
    val settingsCategoryWatch: String by text

    val moreTitle: String by text
    /**
     * Properties typed as functions read through their own delegates rather than text, and callers
     * pass the arguments on each call. Moving one of them to text would not compile, because text
     * yields a String, not a function.
     */
    val moreRow: (Int) -> String by moreRowDelegate
    val moreRowSubscribed: String by text
    val moreRowFree: String by text

    val moreEmptyTitle: String by text
    val moreEmptyBody: String by text
    val moreFooter: String by text

    val inviteMoreTitle: (Int) -> String by inviteMoreTitleDelegate
    val inviteMoreBody: String by text
    val inviteWatchTitle: String by text
    val inviteWatchBody: String by text
    val inviteMapTitle: String by text
    val inviteMapBody: String by text
    val invitePlans: String by text
    val inviteFree: String by text

    val whyKeyword: (String) -> String by whyKeywordDelegate
    val whyKeywords: (String, String) -> String by whyKeywordsDelegate
    val whyAuthor: (String) -> String by whyAuthorDelegate

    val watchKeywordsTitle: String by text
    val watchKeywordPlaceholder: String by text
    val watchAdd: String by text
    val watchKeywordsFooter: (String, String) -> String by watchKeywordsFooterDelegate

    val watchAuthorsTitle: String by text
    val watchAuthorAdd: String by text
    val watchAuthorsFooter: (Int) -> String by watchAuthorsFooterDelegate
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
    /**
     * Each function-typed string has its own delegate, so adding one means adding a delegate as
     * well as the property.
     */
    val plansPriceYear: (String) -> String by plansPriceYearDelegate
    val plansPriceMonth: (String) -> String by plansPriceMonthDelegate
    val plansPerMonth: (String) -> String by plansPerMonthDelegate
    val plansTrialWeeks: (String, String) -> String by plansTrialWeeksDelegate
    val plansTrialDays: (String, String) -> String by plansTrialDaysDelegate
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
    val plansStatusTrial: (String) -> String by plansStatusTrialDelegate
    val plansStatusRenews: (String) -> String by plansStatusRenewsDelegate
    val plansStatusEnds: (String) -> String by plansStatusEndsDelegate
    val plansUnavailable: String by text
    val plansRetry: String by text
    val plansThanks: String by text
    val plansPending: String by text
    val plansFailed: String by text
    val plansReaderText: String by text

    val citationmapActionBack: String by text
    val citationmapActionCopied: String by text
    val citationmapActionCopydoi: String by text
    val citationmapActionOpencited: (String) -> String by citationmapActionOpencitedDelegate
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
    val citationmapFreshCount: (Int) -> String by citationmapFreshCountDelegate
    val citationmapLapsed: String by text
    val citationmapListCountDerivative: (Int) -> String by citationmapListCountDerivativeDelegate
    val citationmapListCountPrior: (Int) -> String by citationmapListCountPriorDelegate
    val citationmapListSectionDerivative: String by text

    /**
     * The one shared text instance serves every plain string property, and the property name is
     * its only input. The name is trimmed, then underscores become dots, so a property named
     * plans_yearly would read "plans.yearly". The camel-case names in this class contain no
     * underscores, so each one reads its own name unchanged.
     */
    companion object {
        // Shared delegate for plain strings; the text key comes from the property name.
        private val text = ReadOnlyProperty<Texts, String> { thisRef, property ->
            thisRef.read(property.name.trim().replace('_', '.'))
        }
    }

}
