/*
 * Picks the language of Scout's texts from the platform's ordered language tags, and the Locale to
 * format in. resolve chooses the language; formattingLocale then searches the same tags for that
 * language so that a region is kept.
 */
package com.bradania.scout.core

import java.util.Locale

/** The languages Scout's texts come in, with the reading direction of each. */
enum class AppLanguage(val id: String, val rightToLeft: Boolean) {
    EN("en", false),
    JA("ja", false);

    /**
     * For example, the tags fr-FR and ja-JP give JA from resolve and the Locale ja-JP from
     * formattingLocale. An empty list gives EN and a plain en Locale.
     */
    companion object {
        /** The first of the platform's language tags that Scout supports, else English. */
        fun resolve(languages: List<String>): AppLanguage =
            languages.firstNotNullOfOrNull { tag ->
                entries.firstOrNull { it.id == Locale.forLanguageTag(tag).language }
            } ?: EN

        /** The first platform tag in [language] as a Locale (keeping its region), else the language's own. */
        fun formattingLocale(language: AppLanguage, languages: List<String>): Locale =
            languages.map(Locale::forLanguageTag).firstOrNull { it.language == language.id }
                ?: Locale.forLanguageTag(language.id)
    }
}
