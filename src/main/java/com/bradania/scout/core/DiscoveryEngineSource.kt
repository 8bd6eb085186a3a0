package com.bradania.scout.core

import com.bradania.discovery.FollowUp
import com.bradania.discovery.FollowUpEngine
import com.bradania.discovery.FollowUpNetworkPath
import com.bradania.discovery.FollowUpReport
import com.bradania.discovery.FollowUpSeed
import com.bradania.discovery.FollowUpStore
import com.bradania.discovery.HttpURLConnectionOpenAlexTransport
import com.bradania.discovery.OpenAlexTransport
import java.io.File
import java.time.Instant
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * A [CandidateSource] backed by Discovery's [FollowUpEngine]. When a check is not due and
 * a ranked batch exists, that batch is served; otherwise the engine runs over the seeds and
 * a completed report maps to candidates, while any other outcome throws [NotAsked].
 */
class DiscoveryEngineSource(
    private val engine: FollowUpEngine,
    /** Continuous discovery's cadence (default once a day). */
    private val checkInterval: Duration = CHECK_INTERVAL,
) : CandidateSource {
    override suspend fun candidates(seeds: List<Seed>): List<Candidate> {
        // Not due and a batch already exists: serve it instead of running the engine again.
        if (!engine.isDue(checkInterval)) {
            // The return leaves candidates directly; with no stored batch, the engine runs even
            // though the check isn't due.
            engine.latestBatch()?.let { return it.ranked.map(::candidate) }
        }
        val followUpSeeds = seeds.map {
            FollowUpSeed(it.ref, it.title, it.firstAuthor, it.doi, it.arxiv, it.annotationCount, 0, it.lastOpenedAt)
        }
        val report = engine.run(followUpSeeds, emptyList(), FollowUpEngine.Options.CITING)
        // A completed run whose citing step was deferred also throws, so the reason can read as
        // the completed outcome.
        if (report.outcome != FollowUpReport.Outcome.Completed || report.citingDeferred) {
            throw NotAsked(report.outcome.toString())
        }
        // Primary follow-ups come before the extra ones; duplicates across the two lists are not
        // removed here.
        return (report.followUps + report.more).map(::candidate)
    }

    /** The run didn't complete; the reason is the report's outcome. */
    class NotAsked(reason: String) : Exception(reason)

    companion object {
        val CHECK_INTERVAL: Duration = 1.toDuration(DurationUnit.DAYS)

        /**
         * An engine over a file-backed store in [folder]. [apiKey] and [networkPath] are
         * read by the engine when it runs.
         */
        fun make(
            folder: File,
            apiKey: () -> String?,
            networkPath: suspend () -> FollowUpNetworkPath,
            transport: OpenAlexTransport = HttpURLConnectionOpenAlexTransport(),
            now: () -> Instant = { Instant.now() },
        ) = DiscoveryEngineSource(
            FollowUpEngine(
                store = FollowUpStore(File(folder, "followups.json")),
                transport = transport,
                enabled = { true },
                apiKeyProvider = apiKey,
                networkPathProvider = networkPath,
                now = now,
            ),
        )

        /**
         * The arXiv ID comes only from the DOI. Year is the first four characters of the
         * publication date, e.g. "2021-05-03" gives 2021; a non-numeric prefix gives null. Only
         * the first author is kept, so authors holds at most one name.
         */
        fun candidate(followUp: FollowUp) = Candidate(
            id = followUp.id,
            doi = PaperIdentity.doi(followUp.doi),
            arxiv = PaperIdentity.doi(followUp.doi)?.let(PaperIdentity::arxivIdInDoi),
            title = followUp.title,
            authors = listOfNotNull(followUp.firstAuthor),
            year = followUp.publicationDate?.take(4)?.toIntOrNull(),
            venue = followUp.venue,
            abstract = followUp.abstract,
            publicationDate = followUp.publicationDate,
            score = followUp.score,
            cites = followUp.cites.map { CitedSeed(it.seedId, it.weight) },
        )
    }
}
