package com.bradania.scout.core

/**
 * Pins the Sentry project a build reports to. The expected digest is of the normalized DSN
 * base WITHOUT the public-key segment, so builds with different keys for the same project
 * still match.
 */
object SentryDsnGuard {

    const val EXPECTED_PROJECT_DIGEST = "965823394789ea00352ea408dedabfdbaab437341862157a6917f4cf7120c4b3"

    /**
     * The normalized DSN: whitespace removed, the `scheme://` and any `userinfo@` stripped,
     * trailing slashes removed, lower-cased.
     */
    fun project(dsn: String): String =
        dsn.filterNot { it.isWhitespace() }
            .replace(Regex("^[A-Za-z]+://"), "") // scheme (any casing)
            .replace(Regex("^[^@/]*@"), "") // userinfo — a `@` BEFORE the first `/` only
            .replace(Regex("/+$"), "") // trailing slashes
            .lowercase()

    /** Does the build's baked DSN point at Scout's own Sentry project? */
    fun isScouts(dsn: String): Boolean = sha256(project(dsn)) == EXPECTED_PROJECT_DIGEST

    /** A RELEASE process may only start Sentry when the DSN is Scout's own. Debug may
     *  start anything. */
    fun mayStart(dsn: String, isRelease: Boolean): Boolean = !isRelease || isScouts(dsn)
}
