package com.bradania.scout.core

/**
 * Checks the configured TelemetryDeck appID against Scout's pinned digest and a list of
 * known non-Scout product digests, and decides whether TelemetryDeck may start.
 */
object TelemetryDeckAppIdGuard {

    /** SHA-256 (lowercase hex) of Scout's own appID with all whitespace removed and
     *  uppercased. */
    const val EXPECTED_DIGEST = "9d20f20ba18444331d0ac0135d92a3232d8f95911e70c2ea44c417ae7e162866"

    /** Known non-Scout products, as full SHA-256 digests of their normalized appIDs. */
    val OTHER_DIGESTS = listOf(
        "582a21398308b5658062a2781678142e94a618ce2cacc9845d2f30f34587638e",
        "61f941e3d4c0bde98de7d5540b773b9391f92c491bd921e1708a725c1502c980",
        "38eef6b5973ee4e5b51d999f694fe86e25eaa9f79d722b6c440e4533d1dc49f2",
        "2f77b65b610c80f11a690d107abf48046b6a0b4b921a41d6404b9b1c024f4ce4",
    )

    /**
     * The when in mayStart is exhaustive, so a new verdict will not compile until its start rule
     * is chosen there.
     */
    enum class Verdict {
        MISSING,
        EXPECTED,
        OTHER_PRODUCT,
        UNKNOWN,
    }

    /** Classify the raw configured appID: `MISSING` when it is not a valid appID after
     *  normalization, otherwise EXPECTED | OTHER_PRODUCT | UNKNOWN by digest. */
    fun verdict(appId: String?): Verdict {
        // Normalizing before validation means stray whitespace or lower case in the configured
        // value does not by itself make an ID MISSING.
        val id = ObservabilityConfig.validAppId(appId?.let { normalize(it) }) ?: return Verdict.MISSING
        // digest normalizes again; removing whitespace and uppercasing change nothing the second
        // time, so the hash is the same.
        return verdictOfDigest(digest(id))
    }

    /** Classify a normalized appID's digest. */
    fun verdictOfDigest(digest: String): Verdict = when (digest) {
        // Matching is exact string equality, so digests must be in the lowercase hex form the
        // constants use.
        EXPECTED_DIGEST -> Verdict.EXPECTED
        in OTHER_DIGESTS -> Verdict.OTHER_PRODUCT
        else -> Verdict.UNKNOWN
    }

    /** May this process start TelemetryDeck? Only EXPECTED always starts; MISSING and
     *  OTHER_PRODUCT never do; UNKNOWN starts only outside release. */
    fun mayStart(verdict: Verdict, isRelease: Boolean): Boolean = when (verdict) {
        Verdict.EXPECTED -> true
        Verdict.MISSING, Verdict.OTHER_PRODUCT -> false
        Verdict.UNKNOWN -> !isRelease
    }

    /** The normalized appID hashed for matching: whitespace removed, uppercased. */
    fun normalize(appId: String): String = appId.filterNot { it.isWhitespace() }.uppercase()

    /** SHA-256 (lowercase hex) of a normalized appID. */
    fun digest(appId: String): String = sha256(normalize(appId))
}
