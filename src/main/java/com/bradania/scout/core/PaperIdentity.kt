package com.bradania.scout.core

/**
 * Normalisation of the identifiers a paper is matched by: DOIs and arXiv ids.
 */
object PaperIdentity {
    /** Prefixes stripped by [doi], case-insensitively. */
    private val DOI_PREFIXES = listOf(
        "https://doi.org/",
        "http://doi.org/",
        "https://dx.doi.org/",
        "http://dx.doi.org/",
        "doi:",
    )

    /** The DataCite prefix of arXiv's DOIs. */
    private const val ARXIV_DOI_PREFIX = "10.48550/arxiv."

    /** A trailing arXiv version suffix (`v1`, `v12`). */
    private val VERSION = Regex("v\\d+\$")

    /** Normalise a DOI: trimmed, lowercased, URL/`doi:` prefix stripped.
     * `null` for input that is not `10.prefix/suffix` shaped. */
    fun doi(raw: String?): String? {
        val trimmed = raw?.trimWhite()?.takeIf { it.isNotEmpty() } ?: return null
        var v = trimmed
        for (prefix in DOI_PREFIXES) {
            if (v.lowercase().startsWith(prefix)) {
                v = v.drop(prefix.length)
            }
        }
        // Trimmed again so a space left after a prefix, as in `doi: 10.1/x`, cannot fail the `10.`
        // check.
        v = v.trimSpaces().lowercase()
        if (!v.startsWith("10.")) return null
        val slash = v.indexOf('/')
        // A slash with at least one character after it is needed, so `10.1000` and `10.1000/` are
        // both null.
        if (slash < 0 || slash + 1 >= v.length) return null
        return v
    }

    /** Normalise an arXiv identifier: trimmed, lowercased, `arXiv:`
     * prefix and version suffix dropped. `null` when nothing remains. */
    fun arxiv(raw: String?): String? {
        val trimmed = raw?.trimWhite()?.takeIf { it.isNotEmpty() } ?: return null
        var v = trimmed.lowercase()
        if (v.startsWith("arxiv:")) {
            v = v.drop("arxiv:".length)
        }
        // Only one trailing suffix is dropped, so `arXiv:2101.00001v3` becomes `2101.00001`.
        v = v.replace(VERSION, "")
        // An input of only `v2` strips to empty and gives null.
        return v.takeIf { it.isNotEmpty() }
    }

    /** arXiv's DataCite DOI for a (normalised) arXiv id. */
    fun arxivDoi(id: String): String = ARXIV_DOI_PREFIX + id

    /** The arXiv id inside a DOI, when the DOI is in arXiv's prefix. */
    fun arxivIdInDoi(doi: String): String? =
        doi.takeIf { it.startsWith(ARXIV_DOI_PREFIX) }?.drop(ARXIV_DOI_PREFIX.length)

    /** A paper's DOI: the real one when the paper has it, the
     * arXiv-derived DOI otherwise. */
    fun lookupDoi(doi: String?, arxiv: String?): String? =
        doi(doi) ?: arxiv(arxiv)?.let(::arxivDoi)

    /**
     * Every DOI a paper is reachable by: the normalised real DOI and
     * the arXiv-derived DOI, whichever are present.
     */
    fun knownDois(doi: String?, arxiv: String?): Set<String> = setOfNotNull(
        doi(doi),
        arxiv(arxiv)?.let(::arxivDoi),
    )
}
