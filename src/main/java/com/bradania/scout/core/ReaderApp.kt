package com.bradania.scout.core

import com.bradania.family.Catalogue

/**
 * The Reader apps Scout can hand a paper to, with their ids, Android
 * packages and URL schemes.
 */
enum class ReaderApp(val id: String, val androidPackage: String) {
    /**
     * The id builds [scheme] and is matched by [ofUrl] and [addOrder]. Changing it changes all
     * three.
     */
    ZOTERO("zotero", "com.bradania.zotero"),
    MENDELEY("mendeley", "com.bradania.mendeley");

    /** The URL scheme the Reader serves. */
    val scheme: String get() = "bradania-$id"

    /** The Reader's own deep-link endpoint. */
    val appUrl: String get() = "$scheme://"
    val playUrl: String get() = "https://play.google.com/store/apps/details?id=$androidPackage"

    /** The download page of this Reader for [system]. */
    fun downloadUrl(system: String): String =
        "https://reader-downloads.example/download/$system/$id"

    companion object {
        /** The Reader whose scheme [url] carries, or null for anything
         * that is not one of the Readers' schemes. */
        fun ofUrl(url: String): ReaderApp? {
            val scheme = Handoff.scheme(url)?.lowercase() ?: return null
            return entries.firstOrNull { it.scheme == scheme }
        }

        /**
         * The order the add-to-Reader tiles assemble in: Mendeley first
         * only when the user's catalogues hold Mendeley but not Zotero,
         * Zotero first otherwise.
         */
        fun addOrder(catalogues: List<Catalogue>): List<ReaderApp> {
            val present = catalogues.map(Catalogue::edition).toSet()
            // Holding both editions, neither, or no catalogues at all puts Zotero first.
            return if (MENDELEY.id in present && ZOTERO.id !in present)
                listOf(MENDELEY, ZOTERO) else listOf(ZOTERO, MENDELEY)
        }
    }
}
