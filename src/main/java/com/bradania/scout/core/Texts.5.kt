package com.bradania.scout.core

import kotlin.properties.ReadOnlyProperty

class Texts {

    companion object {
        /**
         * One shared delegate backs every plain String property in this class. Its lambda ignores
         * the first argument and returns the second unchanged.
         */
        private val text: ReadOnlyProperty<Texts, String> = oneOf { _, de -> de }
    }

    val faqPaidQ: String by text
    val faqReaderA: String by text
    val faqReaderQ: String by text
    val faqSentA: String by text
    val faqSentQ: String by text
    val faqSourceA: String by text
    val faqSourceQ: String by text
    val faqThreeA: String by text
    val faqThreeQ: String by text
    // ---- Help (Anleitung & Hilfe) ------------------------------------------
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
    /**
     * Placeholders are replaced with String.replace, so every occurrence is substituted and a
     * missing placeholder leaves its argument unused. "{friends}" is replaced first, so a friends
     * value that itself contains "{details}" is then overwritten by d. Example: "{friends}
     * friends, {details}" with f = "3", d = "2 new" gives "3 friends, 2 new".
     */
    val libraryStatusPapers: (String, String) -> String by oneOf<(String, String) -> String> { _, de ->
        { f, d ->
            de
                .replace("{friends}", f)
                .replace("{details}", d)
        }
    }
    /**
     * If the template has no "{ago}", the lambda returns it unchanged whatever ago is. Each call
     * runs the replacement again on the same template.
     */
    val libraryStatusUpdated: (String) -> String by oneOf<(String) -> String> { _, de ->
        { ago -> de.replace("{ago}", ago) }
    }
    val onboardingNext: String by text
    val onboardingPage3Title: String by text
    /**
     * Both arguments are already Strings, so the caller does any number formatting. {n} is
     * replaced before {total}. Example: "{n} / {total}" with n = "2", total = "5" gives "2 / 5".
     */
    val onboardingPageIndicator: (String, String) -> String by oneOf<(String, String) -> String> { _, de ->
        { n, total -> de.replace("{n}", n).replace("{total}", total) }
    }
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
    // ---- Einstellungen -----------------------------------------------------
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
}
