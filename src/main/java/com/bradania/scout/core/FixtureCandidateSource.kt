/*
 * Builds a fixed list of sample candidates from whatever seeds it is given, without any network
 * access. Each of the five fixture papers is tied round-robin to one or two seeds. Each cited seed
 * is weighted by SeedWeights.STANDARD at a single injected instant, and the candidate's score is
 * the citation score of those weights.
 */
package com.bradania.scout.core

import java.time.Instant

/**
 * Sample candidates worked out from the seeds handed in, with no network: a handful of fixture
 * papers, each citing one or two of the seeds with that seed's weight, scored as the live
 * citations are.
 */
class FixtureCandidateSource(
    private val now: () -> Instant = { Instant.now() },
) : CandidateSource {
    // This is always true, because every candidate here is built from fixture data.
    override val isSample: Boolean get() = true

    override suspend fun candidates(seeds: List<Seed>): List<Candidate> {
        // With no seeds there is nothing to cite, and the modulo by seeds.size below would divide
        // by zero.
        if (seeds.isEmpty()) return emptyList()
        // One instant is taken for the whole batch, so every weight in a run uses the same time.
        val at = now()
        // With two seeds S0 and S1, papers 0, 2 and 4 cite S0 only, while papers 1 and 3 cite S1
        // and S0. With one seed, distinct collapses the pair, so every paper cites that seed
        // alone.
        return PAPERS.mapIndexed { index, paper ->
            // Every other paper cites a second seed, so the sample has single and shared citations.
            val cited = listOf(seeds[index % seeds.size], seeds[(index + 1) % seeds.size])
                .take(if (index % 2 == 0) 1 else 2)
                .distinct()
                .map { CitedSeed(it.ref, SeedWeights.STANDARD.weight(it, at)) }
            // id and doi are both the fixture DOI. year is the first four characters of the ISO
            // date, for example 2024 from 2024-03-12.
            Candidate(
                id = paper.doi,
                doi = paper.doi,
                title = paper.title,
                authors = paper.authors,
                year = paper.date.take(4).toInt(),
                venue = paper.venue,
                publicationDate = paper.date,
                score = SeedWeights.STANDARD.citationScore(cited.map { it.weight }),
                cites = cited,
            )
        }
    }

    // Holds one sample paper's fields, with its date as ISO text from which both year and
    // publicationDate come.
    private class Fixture(
        val doi: String,
        val title: String,
        val authors: List<String>,
        val venue: String,
        val date: String,
    )

    private companion object {
        /** 10.5555 is the DOI prefix set aside for examples. */
        val PAPERS = listOf(
            Fixture(
                "10.5555/scout.sample.1", "Reading Lists That Follow the Reader",
                listOf("Okafor, Adaeze", "Lind, Mats"), "Journal of Sample Studies", "2024-03-12",
            ),
            Fixture(
                "10.5555/scout.sample.2", "Citation Trails as a Guide to New Work",
                listOf("Moreau, Camille"), "Proceedings of Sample Systems", "2023-11-02",
            ),
            Fixture(
                "10.5555/scout.sample.3", "Three a Day: Small Batches for Careful Reading",
                listOf("Sato, Haruto", "Reyes, Lucia", "Novak, Petr"), "Sample Letters", "2025-01-20",
            ),
            Fixture(
                "10.5555/scout.sample.4", "What Highlights Say About Interest",
                listOf("Brandt, Jonas", "Iyer, Meera"), "Journal of Sample Studies", "2022-06-30",
            ),
            Fixture(
                "10.5555/scout.sample.5", "Dismissals as Feedback in Paper Recommendation",
                listOf("Kowalski, Ewa"), "Sample Review", "2024-09-15",
            ),
        )
    }
}
