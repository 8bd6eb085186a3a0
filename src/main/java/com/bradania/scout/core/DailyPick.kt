package com.bradania.scout.core

import kotlin.math.abs

/** The daily digest: the few undecided records that score highest. */
object DailyPick {
    const val SIZE = 3

    /** Dismissal-adjusted citation score plus the part of the candidate's score that is not from citations. */
    fun score(candidate: Candidate, learning: DismissalLearning, weights: SeedWeights = SeedWeights.STANDARD): Double {
        // The unadjusted citation score, subtracted below to isolate the non-citation part.
        val recomposed = weights.citationScore(candidate.cites.map { it.weight })
        val adjusted = weights.citationScore(candidate.cites.map { it.weight * learning.multiplier(it.seed) })
        // Clamped at zero. For example, score 5.0, recomposed 4.0 and adjusted 2.0 give 3.0.
        return adjusted + maxOf(0.0, candidate.score - recomposed)
    }

    /**
     * Only untriaged records compete. Returns at most count ids, best first.
     */
    fun pick(records: List<ScoutRecord>, learning: DismissalLearning, count: Int = SIZE): List<String> =
        records
            .filter { it.triage == null }
            .map { it to score(it.candidate, learning) }
            .sortedWith { (a, sa), (b, sb) ->
                when {
                    // Scores within 1e-9 count as equal, so float noise cannot reorder.
                    abs(sa - sb) > 1e-9 -> sb.compareTo(sa)
                    // Ties go to the newer publication date, then to the id.
                    (a.candidate.publicationDate ?: "") != (b.candidate.publicationDate ?: "") ->
                        (b.candidate.publicationDate ?: "").compareTo(a.candidate.publicationDate ?: "")
                    else -> a.id.compareTo(b.id)
                }
            }
            .take(count)
            .map { it.first.id }
}
