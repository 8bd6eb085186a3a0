// Stand-in for the discovery engine (com.bradania.discovery), which no registry serves.
// Written from Scout's callers: the types Scout hands the engine and reads back.
package com.bradania.discovery

import java.time.Instant
import kotlinx.serialization.Serializable

/** A paper the engine can follow up from: one the reader has read. */
data class FollowUpSeed(
    val id: String,
    val title: String,
    val firstAuthor: String?,
    val doi: String?,
    val arxiv: String?,
    val annotationCount: Int,
    /** Extra weight the caller gives this seed; 0 for none. */
    val boost: Int,
    val lastOpenedAt: Instant?,
) {
    /** The DOI the seed is looked up by: its own, else arXiv's DOI for its arXiv id. */
    val lookupDoi: String? get() = doi ?: arxiv?.let { "10.48550/arxiv.$it" }
}

/** A work found by following the seeds, with the seeds it cites. */
@Serializable
data class FollowUp(
    val id: String,
    val doi: String? = null,
    val title: String,
    val firstAuthor: String? = null,
    val publicationDate: String? = null,
    val venue: String? = null,
    val abstract: String? = null,
    val score: Double,
    val cites: List<Cite> = emptyList(),
) {
    /** One seed this work cites, with the seed's weight. */
    @Serializable
    data class Cite(val seedId: String, val weight: Double)
}

/** The last completed run's ranked works. */
@Serializable
data class FollowUpBatch(
    val at: String,
    val ranked: List<FollowUp>,
)

/** What a run came to. */
data class FollowUpReport(
    val outcome: Outcome,
    /** The citing step stopped early because OpenAlex asked the engine to slow down. */
    val citingDeferred: Boolean = false,
    val followUps: List<FollowUp> = emptyList(),
    /** Ranked below [followUps]. */
    val more: List<FollowUp> = emptyList(),
) {
    sealed interface Outcome {
        data object Completed : Outcome
        data object Disabled : Outcome
        /** No seed had an identifier to look up. */
        data object NoSeeds : Outcome
        data class Failed(val reason: String) : Outcome
    }
}

/** The kind of network the engine may use. */
enum class FollowUpNetworkPath { UNMETERED }
