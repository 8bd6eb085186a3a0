package com.bradania.scout.core

import kotlin.math.max
import kotlin.math.pow

/**
 * Learning from the queue itself: every triaged candidate counts, for each seed it cites,
 * as a dismissal or a keep. Seeds with more dismissals than keeps get a multiplier below 1,
 * stepping down geometrically and floored at [FLOOR].
 */
class DismissalLearning(records: List<ScoutRecord>) {
    /** seed ref → multiplier in [FLOOR, 1]; absent = neutral. */
    val multipliers: Map<String, Double>

    init {
        val dismissals = HashMap<String, Int>()
        val keeps = HashMap<String, Int>()
        for (record in records) {
            // Untriaged records carry no signal and are skipped.
            val triage = record.triage ?: continue
            val seeds = record.candidate.cites.map(CitedSeed::seed)
            for (seed in seeds.toSet()) { // once per candidate, however many citation edges
                val into = if (triage == Triage.DISMISSED) dismissals else keeps
                into[seed] = (into[seed] ?: 0) + 1
            }
        }
        // Only seeds with at least one dismissal get an entry, so kept-only seeds fall back to
        // neutral.
        multipliers = dismissals.mapValues { (seed, dismissed) ->
            multiplier(dismissed, keeps[seed] ?: 0)
        }
    }

    /** Neutral (1.0) for seeds without dismissals. */
    fun multiplier(seed: String) = multipliers[seed] ?: 1.0

    companion object {
        /** 0.7^net-dismissals, floored at 0.25. */
        const val STEP = 0.7
        const val FLOOR = 0.25
        /**
         * Net dismissals below zero count as zero. E.g. 3 dismissed, 1 kept gives 0.7² = 0.49; net
         * 4 gives 0.2401, floored to 0.25.
         */
        fun multiplier(dismissed: Int, kept: Int): Double =
            maxOf(0, dismissed - kept).let { max(FLOOR, STEP.pow(it.toDouble())) }
    }
}
