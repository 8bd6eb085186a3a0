package com.bradania.scout.ui

/**
 * Translates titles into the given [language]. Returns null when no translation can be made.
 */
interface TitleTranslator {
    /**
     * A null result means no translation, distinct from an empty map.
     */
    suspend fun translate(titles: Map<String, String>, language: String): Map<String, String>?
}
