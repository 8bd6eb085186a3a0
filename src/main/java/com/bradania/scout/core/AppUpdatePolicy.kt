package com.bradania.scout.core

/**
 * Decides whether the user needs to do anything about updating. Pure and
 * platform-free.
 *
 * Versions are compared by version name (`X.Y.Z`); build numbers are checked
 * alongside them only when the installed build is known.
 */
object AppUpdatePolicy {

    /** Minimum time between update checks: 6 hours. */
    const val CHECK_INTERVAL_MILLIS: Long = 6 * 60 * 60 * 1000

    /** Which dialog the app should show, if any. Ordered by severity. */
    enum class Kind { NONE, RECOMMENDED, REQUIRED }

    /** The decision: what to show, and which version/build/url it points at. */
    data class Decision(
        val kind: Kind,
        val version: String? = null,
        val build: Int? = null,
        val url: String? = null,
    ) {
        /** Identifies the target as "version+build", with missing parts left empty. */
        val noticeKey: String get() = "${version.orEmpty()}+${build?.toString().orEmpty()}"

        companion object { val NONE = Decision(Kind.NONE) }
    }

    /**
     * Decide at most one thing to show, REQUIRED beating RECOMMENDED, and an
     * unparseable installed version resolving to NONE.
     *
     * REQUIRED when below MINIMUM; RECOMMENDED when below LATEST. The target
     * version/build is the higher of LATEST and MINIMUM.
     */
    fun decide(
        version: String,
        build: Int?,
        info: AppUpdateInfo,
    ): Decision {
        // An installed version that cannot be parsed never blocks the user, even when a minimum is
        // set.
        if (!AppUpdateInfo.isVersion(version)) return Decision.NONE

        // The target is whichever of latest and minimum compares higher, so latest 2.3.0 with
        // minimum 2.4.0 points at 2.4.0. It is null only when neither is given.
        val targetVersion = listOfNotNull(info.latestVersion, info.minimumVersion)
            .maxWithOrNull(AppUpdateInfo::compareVersions)
        // With the installed build unknown, the decision carries no build, so its noticeKey ends
        // in "+".
        val targetBuild = if (build == null) null
        else listOfNotNull(info.latestBuild, info.minimumBuild).maxOrNull()

        // Build numbers count only when both the installed and the required build are known.
        val required = below(version, info.minimumVersion) ||
            belowBuild(build, info.minimumBuild)
        if (required) {
            return Decision(Kind.REQUIRED, targetVersion, targetBuild, info.url)
        }

        val recommended = below(version, info.latestVersion) ||
            belowBuild(build, info.latestBuild)
        if (recommended) {
            return Decision(Kind.RECOMMENDED, targetVersion, targetBuild, info.url)
        }

        return Decision.NONE
    }

    /** True when an update check is due (never checked, interval elapsed,
     *  or the clock reads earlier than the last check). */
    fun isStale(lastCheckedAtMillis: Long?, nowMillis: Long): Boolean {
        if (lastCheckedAtMillis == null) return true
        val elapsed = nowMillis - lastCheckedAtMillis
        // A clock set back before the last check gives a negative elapsed time and is treated as
        // due, so a check is not skipped.
        return elapsed >= CHECK_INTERVAL_MILLIS || nowMillis < lastCheckedAtMillis
    }

    private fun below(installed: String, other: String?): Boolean =
        other != null && AppUpdateInfo.compareVersions(installed, other) < 0

    private fun belowBuild(installed: Int?, other: Int?): Boolean =
        installed != null && other != null && installed < other
}
