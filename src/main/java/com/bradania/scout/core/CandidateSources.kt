package com.bradania.scout.core

/**
 * Single switch between the fixture source and the engine-built one.
 */
object CandidateSources {
    /** The [engine] builder is invoked only when [fixture] is false. */
    fun make(fixture: Boolean, engine: () -> CandidateSource): CandidateSource =
        if (fixture) FixtureCandidateSource() else engine()
}
