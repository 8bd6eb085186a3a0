package com.bradania.scout.core

import java.time.Instant

/**
 * The single-shot PMF survey trigger. Eligible once the user has sorted at least
 * [MINIMUM_SORTS] papers AND has been a user for at least [MINIMUM_DAYS]. Asked at
 * most once — the caller tracks that.
 *
 * Pure logic, kept separate from any platform prompt.
 */
object SurveyRule {
    /** Minimum tenure before the survey is worth asking (2 weeks). */
    const val MINIMUM_DAYS = 14.0
    /** Minimum engagement depth before the survey is worth asking. */
    const val MINIMUM_SORTS = 5

    /**
     * @param firstLaunchAt The anchor for the tenure gate. `null` means not yet eligible.
     * @param sortCount Number of settled sorts.
     * @param alreadyAsked Whether the survey has already fired.
     * @param now The current instant.
     */
    fun shouldAsk(firstLaunchAt: Instant?, sortCount: Int, alreadyAsked: Boolean, now: Instant): Boolean {
        if (alreadyAsked) return false
        if (firstLaunchAt == null) return false
        // Exactly five sorts qualifies; four does not.
        if (sortCount < MINIMUM_SORTS) return false
        // 14.0 × 86,400,000 = 1,209,600,000 ms, compared as a Double. Exactly 14 days later
        // qualifies; a clock set before firstLaunchAt gives a negative span and never asks.
        return now.toEpochMilli() - firstLaunchAt.toEpochMilli() >= MINIMUM_DAYS * 24 * 60 * 60 * 1000
    }
}
