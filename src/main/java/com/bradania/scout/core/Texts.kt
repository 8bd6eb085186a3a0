package com.bradania.scout.core

import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.properties.ReadOnlyProperty
import kotlinx.serialization.json.Json

class Texts(
    private val language: AppLanguage,
    private val locale: Locale,
    private val table: Table,
) {
    /** One language table plus the table to fall back to for missing keys. */
    class Table(val strings: Map<String, String>, val fallback: Table?)

    companion object {
        /** Resolves a property by its name, walking the fallback chain of the table. */
        private val text: ReadOnlyProperty<Texts, String> = ReadOnlyProperty { texts, property ->
            var current: Table? = texts.table
            // The fallback chain must end in null; a cycle would make this loop never finish.
            while (current != null) {
                current.strings[property.name]?.let { return@ReadOnlyProperty it }
                current = current.fallback
            }
            // When no table in the chain has the key, the property's own name is returned, so a
            // missing text shows up as its key.
            property.name
        }

        const val FOLDER = "texts"

        /**
         * An entry already in tables wins over the empty default that getOrPut would insert.
         */
        val EN: Texts by lazy {
            Texts(
                AppLanguage.ENGLISH,
                Locale.ENGLISH,
                tables.getOrPut(AppLanguage.ENGLISH) { Table(emptyMap(), null) },
            )
        }
        /**
         * Building JA also forces EN to initialize, since EN's table is JA's fallback.
         */
        val JA: Texts by lazy {
            Texts(
                AppLanguage.JAPANESE,
                Locale.JAPANESE,
                tables.getOrPut(AppLanguage.JAPANESE) { Table(emptyMap(), EN.table) },
            )
        }

        /**
         * EN and JA are lazy, so this map is set up before either reads it, even though it is
         * declared after them.
         */
        private val tables = ConcurrentHashMap<AppLanguage, Table>()

        private val json = Json { ignoreUnknownKeys = true }
    }

    /**
     * Each property's Kotlin name is its lookup key, so renaming a property changes which text it
     * reads.
     */
    val translateOffer: String by text

    val whyOne: String by text

    val whyTwo: String by text

    val authorsTwo: String by text

    val authorsMany: String by text

    val laterButton: String by text

    val libraryStatusPapers: String by text

    val libraryStatusUpdated: String by text

    val onboardingPageIndicator: String by text

    val moreRow: String by text

    val inviteMoreTitle: String by text

    val whyKeyword: String by text

    val whyKeywords: String by text

    val whyAuthor: String by text

    val watchKeywordsFooter: String by text

    val watchAuthorsFooter: String by text

    val plansPriceYear: String by text

    val plansPriceMonth: String by text

    val plansPerMonth: String by text

    val plansTrialWeeks: String by text

    val plansTrialDays: String by text

    val plansStatusTrial: String by text

    val plansStatusRenews: String by text

    val plansStatusEnds: String by text

    val citationmapActionOpencited: String by text

    val citationmapFreshCount: String by text

    val citationmapListCountDerivative: String by text

    val citationmapListCountPrior: String by text

    val citationmapMapsMade: String by text

    val citationmapReasonCitesmap: String by text

    val citationmapReasonCocitedPaper: String by text

    val citationmapReasonShared: String by text

    val citationmapReasonYours: String by text

    val updateAvailableBody: String by text
}
