package com.bradania.scout.core

/** A backend that produces candidates for a list of seeds. */
interface CandidateSource {
    /** True for sample data; real sources report false. */
    val isSample: Boolean get() = false

    /**
     * Suspending, so callers must run it inside a coroutine or suspend function.
     */
    suspend fun candidates(seeds: List<Seed>): List<Candidate>
}
