package com.bradania.scout.core

import java.net.URI

/**
 * Builds the addresses Scout hands to a reader app.
 *
 * Scout never puts a file into a reader itself; it opens either the reader's own link to a
 * paper already in its library, or the reader's `add` address prefilled with the paper's
 * identifiers. Whether a target can be handled is decided by probing with `canOpen`.
 */
object Handoff {

    /**
     * What to do with a candidate: open it where it already is, add it to a reader,
     * or nothing installed can act on it.
     */
    sealed class Plan {
        abstract val url: String?

        /** A library link to one of this publisher's own apps. */
        data class Open(override val url: String) : Plan()

        /** The reader's prefilled `add` address. */
        data class Add(override val url: String) : Plan()

        /** Nothing that was probed can act on it. */
        data object Missing : Plan() {
            override val url: String? = null
        }

        val isInLibrary: Boolean get() = this is Open
    }

    /**
     * Decided by probing, never by naming: only addresses [canOpen] accepts are returned.
     */
    fun plan(candidate: Candidate, library: LibraryIndex, canOpen: (String) -> Boolean): Plan {
        for ((catalogue, paper) in library.matches(candidate.doi, candidate.arxiv)) {
            val url = paper.link ?: continue
            if (runCatching { URI(url) }.isFailure) continue

            // Only a link in the catalogue's own edition scheme counts as a library link.
            if (scheme(url)?.lowercase() != "bradania-${catalogue.edition}") continue
            if (canOpen(url)) return Plan.Open(url)
        }

        // Reached only when no library link opened; apps are tried in addOrder, and the first
        // address canOpen accepts wins.
        for (app in ReaderApp.addOrder(library.catalogues)) {
            val url = addUrl(candidate.doi, candidate.arxiv, app) ?: continue
            if (canOpen(url)) return Plan.Add(url)
        }
        return Plan.Missing
    }

    /**
     * The `add` address in [app]'s scheme, or null when neither identifier is usable.
     */
    fun addUrl(doi: String?, arxiv: String?, app: ReaderApp = ReaderApp.ZOTERO): String? {
        val d = PaperIdentity.doi(doi)
        val a = PaperIdentity.arxiv(arxiv)

        // A null here makes plan skip this app.
        if (d == null && a == null) return null

        val query = listOfNotNull(
            d?.let { "doi=${encode(it)}" },
            a?.let { "arxiv=${encode(it)}" },
            "from=scout",
        )
        return "${app.scheme}://add?${query.joinToString("&")}"
    }

    /**
     * RFC 3986 scheme: a letter, then letters, digits, '+', '.' or '-'.
     */
    private val SCHEME = Regex("^([A-Za-z][A-Za-z0-9+.\\-]*):")

    /** The URL's scheme as written, or null if it has none. */
    fun scheme(url: String): String? = SCHEME.find(url)?.groupValues?.get(1)

    // Characters left unescaped besides ASCII letters and digits.
    private const val KEPT = "-._~!\$'()*,;:@/?"

    private fun encode(value: String): String = buildString {
        for (byte in value.encodeToByteArray()) {
            // Each UTF-8 byte is read as a char, so bytes of non-ASCII text fail the ASCII test
            // and are escaped: "é" becomes "%C3%A9".
            val c = byte.toInt().and(0xff).toChar()
            when {
                c.isLetterOrDigit() && c.code < 0x80 -> append(c)
                // '&', '=', '#' and '+' are not kept, so a value cannot split the query into extra
                // fields.
                c in KEPT -> append(c)
                else -> append("%%%02X".format(byte.toInt().and(0xff)))
            }
        }
    }
}
