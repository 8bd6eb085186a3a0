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
     * The text is looked up again on each access. Every "{date}" is replaced, and a text without
     * the placeholder is returned unchanged.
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
     * The count is inserted with toString, without locale grouping: 1200 becomes "1200".
     */
    val citationmapReasonCitesmap: (Int) -> String by number("n")
    val citationmapReasonCocitedPaper: (Int) -> String by number("n")
    val citationmapReasonShared: (Int) -> String by number("n")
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

    val updateRequiredTitle: String by text
    val updateRequiredBody: String by text
    val updateAvailableTitle: String by text
    val updateAvailableBody: (String) -> String by arg("version")
    val updateAction: String by text
    val updateLater: String by text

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
     * Every app other than ZOTERO gets the Mendeley text. The same holds for readerPlay and
     * readerWeb.
     */
    fun readerOpen(app: ReaderApp): String =
        if (app == ReaderApp.ZOTERO) readerOpenZotero else readerOpenMendeley

    fun readerPlay(app: ReaderApp): String =
        if (app == ReaderApp.ZOTERO) readerPlayZotero else readerPlayMendeley

    fun readerWeb(app: ReaderApp): String =
        if (app == ReaderApp.ZOTERO) readerWebZotero else readerWebMendeley

    /** The text for [key] in this language, else in the fallback table, else [key] itself. */
    fun string(key: String): String =
        table.strings[key] ?: table.fallback?.strings?.get(key) ?: key

    /** Whether this language's own table defines [key]. */
    fun hasOwn(key: String): Boolean = table.strings.containsKey(key)

    companion object {
        // The delegate looks up the property's own name, so renaming a text property changes the
        // JSON key it reads; an unmatched name shows the name itself.
        private val text = ReadOnlyProperty<Texts, String> { t, p -> t.string(p.name) }

        private val tables = ConcurrentHashMap<AppLanguage, Table>()

        private val json = Json { ignoreUnknownKeys = true }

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

        fun of(
            language: AppLanguage,
            locale: Locale = AppLanguage.formattingLocale(language, emptyList()),
        ): Texts = Texts(language, locale, table(language))

        fun forLanguages(languages: List<String>): Texts {
            val language = AppLanguage.resolve(languages)
            return of(language, AppLanguage.formattingLocale(language, languages))
        }

        // Built on first use and then shared.
        val EN: Texts by lazy { of(AppLanguage.EN) }
        val JA: Texts by lazy { of(AppLanguage.JA) }

        // Loads `texts/<id>.json` once per language; only string values under "strings" are kept.
        private fun table(language: AppLanguage): Table =
            tables.getOrPut(language) {
                // Only English has no fallback, which ends the chain. Kotlin's getOrPut on a
                // ConcurrentMap builds the value outside the map, so this nested lookup is
                // allowed. Two first calls at once may each build a table, but only one is kept.
                val fallback = if (language == AppLanguage.EN) null else table(AppLanguage.EN)
                // A missing file or unparsable JSON leaves an empty table, so every text falls
                // through to English and then to its key.
                val root = read("texts/${language.id}.json")?.let {
                    runCatching { json.parseToJsonElement(it).jsonObject }.getOrNull()
                }
                // Numbers, booleans, nulls and nested objects under "strings" are dropped, and
                // those keys fall back as if absent.
                val strings = (root?.get("strings") as? JsonObject).orEmpty()
                    .mapNotNull { (k, v) ->
                        (v as? JsonPrimitive)?.takeIf { it.isString }?.let { k to it.content }
                    }
                    .toMap()
                Table(strings, fallback)
            }

        private fun read(path: String): String? {
            // A null class loader means the bootstrap loader, which cannot see app resources, so
            // the system loader is used instead.
            val classLoader = Texts::class.java.classLoader ?: ClassLoader.getSystemClassLoader()
            // Bytes are decoded as UTF-8.
            return classLoader.getResourceAsStream(path)?.use { it.readBytes().decodeToString() }
        }
    }

    /** A loaded language: its own strings, chained to a lower-priority [fallback]. */
    class Table(val strings: Map<String, String>, val fallback: Table?)

}
