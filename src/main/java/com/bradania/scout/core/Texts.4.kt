package com.bradania.scout.core

import java.util.Locale
import kotlin.properties.ReadOnlyProperty

/**
 * Each property below reads the string stored under its own name for this locale, so renaming a
 * property changes the key it looks up. Nothing is cached: every read resolves the text again.
 */
class Texts(val locale: Locale) {

    val appName: String by text
    val todayTitle: String by text
    val todayNoneTitle: String by text
    val todayNoneBody: String by text
    val todayDoneTitle: String by text
    val todayDoneBody: String by text
    /**
     * Texts with placeholders are exposed as functions. Calling one fills the stored text with
     * String.format under this locale, so the text's format specifiers must match the number and
     * types of arguments, or formatting throws at call time.
     */
    val translateOffer: (String) -> String by one<String>()
    val actionRead: String by text
    val actionLater: String by text
    val actionDismiss: String by text
    val actionUndo: String by text
    val sortedRead: String by text
    val sortedLater: String by text
    val sortedDismissed: String by text

    val whyOne: (String) -> String by one<String>()
    /**
     * Arguments are passed in order. A translation may swap them with positional specifiers such
     * as %2$s.
     */
    val whyTwo: (String, String) -> String by two()

    val authorsTwo: (String, String) -> String by two()

    val authorsMany: (String) -> String by one<String>()
    val sampleTry: String by text
    val sampleNote: String by text
    val sampleEnd: String by text
    /**
     * The argument is an Int, so the stored text needs a specifier that accepts integers, such as
     * %d. The locale decides how the digits are rendered.
     */
    val laterButton: (Int) -> String by one<Int>()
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

    /**
     * one() and two() fetch their template through `text`, so templated properties follow the same
     * name-as-key rule. Each call of the returned function resolves the template again.
     */
    companion object {
        /** Resolves the string stored under the property's name for the instance's locale. */
        private val text: ReadOnlyProperty<Texts, String> = ReadOnlyProperty { texts, property ->
            localized(texts.locale, property.name)
        }

        /** A text with one placeholder, filled in when the returned function is called. */
        private fun <A> one(): ReadOnlyProperty<Texts, (A) -> String> = ReadOnlyProperty { texts, property ->
            { first -> text.getValue(texts, property).format(texts.locale, first) }
        }

        /** A text with two placeholders, filled in when the returned function is called. */
        private fun two(): ReadOnlyProperty<Texts, (String, String) -> String> = ReadOnlyProperty { texts, property ->
            { first, second -> text.getValue(texts, property).format(texts.locale, first, second) }
        }
    }
}
