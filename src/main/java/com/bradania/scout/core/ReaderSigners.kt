package com.bradania.scout.core

/**
 * Scout's pinned SHA-256 signer digests of the Reader apps.
 */
object ReaderSigners {
    val PINNED: Map<ReaderApp, Set<String>> = mapOf(
        ReaderApp.ZOTERO to setOf(
            "8fe9c08b3a058ce47bb8f08ddfbbb68b73d01a21f7ac5da7f147a74ae45c48f2",
            "b6f7bb3efb5783ccd17371989b85c4f37e709f6cfbf1ba0e138588d6b862c4e4",
        ),
        ReaderApp.MENDELEY to setOf(
            "a702021dfe07ba3c9726b0eea0f53de47c93ac8df7d5c2956f6d738453495133",
            "08d96898bd423c082449c162e5ed0684a6d6da645c2eb6943bd6783e3abed4ed",
        ),
    )

    /** Decodes a 64-hex digest (colons and spaces ignored), else null. */
    fun bytes(hex: String): ByteArray? {
        val clean = hex.replace(":", "").replace(" ", "").lowercase()
        if (clean.length != 64 || clean.any { it !in "0123456789abcdef" }) return null
        // Each pair of hex characters becomes one byte, for example `8f` becomes 0x8f.
        return ByteArray(32) { clean.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
    }

    /**
     * True only when [providerPackage] is [app]'s package and it is signed
     * with one of [app]'s pinned digests. [signedWith] is the caller's
     * signature probe; a probe that throws counts as not signed.
     */
    fun trustsProvider(
        app: ReaderApp,
        providerPackage: String?,
        signedWith: (pkg: String, digest: ByteArray) -> Boolean,
    ): Boolean {
        // A null package never equals an app package, so it is always rejected.
        if (providerPackage != app.androidPackage) return false
        // Pins that fail [bytes] are dropped without notice. An app left with no valid pin trusts
        // no provider.
        val pins = PINNED[app].orEmpty().mapNotNull(::bytes)
        return pins.any { runCatching { signedWith(providerPackage, it) }.getOrDefault(false) }
    }
}
