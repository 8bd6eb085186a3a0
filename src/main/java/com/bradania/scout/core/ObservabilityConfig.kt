package com.bradania.scout.core

import java.net.URI
import java.util.UUID

/**
 * Shared validation of the observability identifiers — the app id and the crash DSN.
 *
 * Bad values never throw: anything that does not pass is returned as null.
 */
object ObservabilityConfig {
    /**
     * An app id must parse as a UUID and be exactly 36 characters long; anything else is
     * treated as absent.
     */
    fun validAppId(value: String?): String? {
        val candidate = value?.trim()
        if (candidate.isNullOrEmpty()) return null
        runCatching { UUID.fromString(candidate) }.getOrNull() ?: return null
        // UUID.fromString also accepts short forms such as 1-2-3-4-5, so the length check keeps
        // only the full 8-4-4-4-12 form.
        return if (candidate.length == 36) candidate else null
    }

    /**
     * Only HTTPS DSNs with a userinfo segment (the key) and a dotted host are
     * accepted.
     */
    fun validDsn(value: String?): String? {
        val candidate = value?.trim()
        if (candidate.isNullOrEmpty()) return null
        val uri = runCatching { URI(candidate) }.getOrNull() ?: return null
        val host = uri.host
        // A missing userinfo reads as null and fails here; single-label hosts such as localhost
        // fail the dot test.
        val wellFormed = uri.scheme == "https" &&
            uri.rawUserInfo.orEmpty().isNotEmpty() &&
            host != null &&
            '.' in host
        return if (wellFormed) candidate else null
    }
}
