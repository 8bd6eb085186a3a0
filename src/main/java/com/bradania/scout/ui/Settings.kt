package com.bradania.scout.ui

import java.time.Instant
import java.util.UUID

/**
 * Every value is stored as a string in Prefs. The flags other than shareUsage read true only for
 * the exact text "true", so a missing or malformed value reads false.
 */
class Settings(private val prefs: Prefs) {

    /** Share anonymous usage data. Default: on. */
    var shareUsage: Boolean
        get() = prefs.string(SHARE_USAGE)?.toBooleanStrictOrNull() ?: true
        set(value) = prefs.putString(SHARE_USAGE, value.toString())

    /** Whether the welcome has been seen. */
    var welcomeSeen: Boolean
        get() = prefs.string(WELCOME_SEEN) == "true"
        set(value) = prefs.putString(WELCOME_SEEN, value.toString())

    /** When the app was first launched, as stamped by [register]; null = not yet, or unreadable. */
    val firstLaunchAt: Instant?
        get() = prefs.string(FIRST_LAUNCH_AT)?.let { runCatching { Instant.parse(it) }.getOrNull() }

    fun register(now: Instant = Instant.now()) {
        // Stamps only when the key is absent, so later calls keep the first time; an unparseable
        // stored value is never replaced.
        if (prefs.string(FIRST_LAUNCH_AT) == null) prefs.putString(FIRST_LAUNCH_AT, now.toString())
    }

    /** Whether the notification permission has been asked about. */
    var notificationsAsked: Boolean
        get() = prefs.string(NOTIFICATIONS_ASKED) == "true"
        set(value) = prefs.putString(NOTIFICATIONS_ASKED, value.toString())

    /** Whether the survey has been asked for this install. */
    var surveyAsked: Boolean
        get() = prefs.string(SURVEY_ASKED) == "true"
        set(value) = prefs.putString(SURVEY_ASKED, value.toString())

    /** The day the Today piece was last shown. */
    var todayShownDay: String?
        get() = prefs.string(TODAY_SHOWN_DAY)
        set(value) = prefs.putString(TODAY_SHOWN_DAY, value)

    /** Whether the app shows sample content. */
    var sampleMode: Boolean
        get() = prefs.string(SAMPLE_MODE) == "true"
        set(value) = prefs.putString(SAMPLE_MODE, value.toString())

    /**
     * Random per-install id for usage stats. Generated once on first use and kept thereafter.
     */
    val analyticsId: String
        get() {
            // Reading this property writes on first use; after clear() the next read generates a
            // new id.
            prefs.string(ANALYTICS_ID)?.let { return it }
            val fresh = UUID.randomUUID().toString()
            prefs.putString(ANALYTICS_ID, fresh)
            return fresh
        }

    /** Forget everything stored locally. */
    fun clear() {
        // Includes the updater's keys (AppUpdateModel.PrefsStore).
        KEYS.forEach { prefs.putString(it, null) }
    }

    companion object {
        const val SHARE_USAGE = "scout.shareUsage"
        const val WELCOME_SEEN = "scout.welcomeSeen"
        const val FIRST_LAUNCH_AT = "scout.firstLaunchAt"
        const val NOTIFICATIONS_ASKED = "scout.notificationsAsked"
        const val SURVEY_ASKED = "scout.surveyAsked"
        const val TODAY_SHOWN_DAY = "scout.todayShownDay"
        const val SAMPLE_MODE = "scout.sampleMode"
        const val ANALYTICS_ID = "scout.analyticsId"

        /**
         * clear() erases only the keys listed here, so each new key must be added.
         */
        val KEYS = listOf(
            SHARE_USAGE, WELCOME_SEEN, FIRST_LAUNCH_AT, NOTIFICATIONS_ASKED, SURVEY_ASKED,
            TODAY_SHOWN_DAY, SAMPLE_MODE, ANALYTICS_ID
        ) + AppUpdateModel.PrefsStore.KEYS
    }
}
