/*
 * Follows papers through Scout's picking. Catalogues become weighted seeds, and candidates citing
 * those seeds are ranked with a per-seed penalty learned from dismissals. ScoutState merges each
 * refresh into its records, then chooses, shows and sorts the day's papers. The helpers make
 * candidates keyed by DOI 10.1/<id>, and records stamped at NOW that are shown or triaged only
 * when asked.
 */
package com.bradania.scout.core

import com.bradania.family.Catalogue
import com.bradania.family.Paper
import com.bradania.scout.NOW
import java.time.Duration
import java.time.ZoneOffset
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test

class PickingTest {
    /**
     * Each listed seed becomes a citation of weight 1.0.
     */
    private fun candidate(id: String, score: Double = 1.0, date: String? = null, vararg seeds: String) =
        Candidate(
            id = id,
            doi = "10.1/$id",
            title = id,
            publicationDate = date,
            score = score,
            cites = seeds.map { CitedSeed(it, 1.0) },
        )

    private fun record(c: Candidate, triage: Triage? = null, shown: Boolean = false) =
        ScoutRecord(c, NOW, if (shown) NOW else null, triage, if (triage != null) NOW else null, c.key!!)

    @Test
    fun `the day's pick is the best untriaged, ties going to the newer paper, then the id`() {
        val records = listOf(
            record(candidate("a", 1.0, "2024-01-01")), record(candidate("b", 1.0 + 1e-12, "2025-01-01")),
            record(candidate("c", 1.0, "2025-01-01")), record(candidate("d", 9.0), Triage.LATER),
            record(candidate("e", 0.5)),
        )
        // b edges ahead by 1e-12. c beats the equal a by its newer date. d is out as already
        // triaged despite its 9.0, and e at 0.5 misses the three places.
        assertEquals(listOf("10.1/b", "10.1/c", "10.1/a"), DailyPick.pick(records, DismissalLearning(emptyList())))
    }

    @Test
    fun `dismissals weigh a seed down, kept papers weigh it back, never below the floor`() {
        fun learned(dismissed: Int, kept: Int) = DismissalLearning(
            List(dismissed) { record(candidate("d$it", 1.0, null, "s", "s"), Triage.DISMISSED) } +
                List(kept) { record(candidate("k$it", 1.0, null, "s"), Triage.READ) } +
                record(candidate("u", 1.0, null, "s")),
        ).multiplier("s")
        // Dismissed papers list s twice, and the untriaged u cites it too. The figures fit a
        // factor of 0.7 for each dismissed paper left after kept ones cancel theirs: 3 against 1
        // gives 0.7 squared, five fall to the floor, and more kept than dismissed stays at 1.0.
        assertEquals(0.49, learned(3, 1), 1e-9)
        assertEquals(DismissalLearning.FLOOR, learned(5, 0))
        assertEquals(1.0, learned(1, 2))
        assertEquals(1.0, DismissalLearning(emptyList()).multiplier("s"))

        val learning = DismissalLearning(listOf(record(candidate("x", 1.0, null, "s"), Triage.DISMISSED)))
        // The citation part is scaled down; the rest of the score stays.
        assertEquals(0.7 + 2.0, DailyPick.score(candidate("y", 3.0, null, "s"), learning), 1e-9)
    }

    @Test
    fun `a seed weighs more for highlights and a recent opening, and shared citations count extra`() {
        val w = SeedWeights.STANDARD
        fun seed(marks: Int, days: Long?) =
            Seed("r", "t", null, null, null, marks, days?.let { NOW - Duration.ofDays(it) })
        assertEquals(1.0, w.weight(seed(0, null), NOW))
        // Three highlights and an opening 30 days back add 2.0 between them. At 31 days the
        // opening adds 0.5, and by 91 days it adds nothing; negative highlight counts add nothing
        // either.
        assertEquals(1.0 + 1.0 + 1.0, w.weight(seed(3, 30), NOW))
        assertEquals(1.5, w.weight(seed(0, 31), NOW))
        assertEquals(1.0, w.weight(seed(-2, 91), NOW))
        // Two citations summing to 3.0 score 4.5, half again their sum, while a single citation
        // scores just its weight.
        assertEquals(4.5, w.citationScore(listOf(1.0, 2.0)))
        assertEquals(2.0, w.citationScore(listOf(2.0)))
    }

    @Test
    fun `seeds are every catalogue's papers, one per identifier, heaviest first`() {
        fun paper(id: String, doi: String?, marks: Int = 0) =
            Paper(id = id, title = id, doi = doi, highlights = List(marks) { Paper.Highlight(it, "") })
        val zotero = Catalogue(
            1,
            "zotero",
            NOW,
            listOf(paper("z1", "10.1/a"), paper("z2", null), paper("z3", "10.1/b")),
        )
        val mendeley = Catalogue(1, "mendeley", NOW, listOf(paper("m1", "https://doi.org/10.1/A", marks = 3)))
        val seeds = SeedBuilder.seeds(listOf(zotero, mendeley), now = NOW)
        // m1 and z1 share a DOI once prefix and case are stripped, so only one seed remains, and
        // m1 leads because its highlights weigh it up. z2 stays even though it has no DOI to look
        // up.
        assertEquals(listOf("m1", "z2", "z3"), seeds.map { it.title })
        assertEquals(listOf("10.1/a", null, "10.1/b"), seeds.map { it.lookupDoi })
    }

    @Test
    fun `merging keeps what was shown or sorted, drops what was never shown, and adds the new`() {
        val kept = record(candidate("kept", 1.0), Triage.LATER).copy(foundAt = NOW - Duration.ofDays(9))
        val state = ScoutState(listOf(kept, record(candidate("shown"), shown = true), record(candidate("gone"))))
        val merged = state.merge(
            listOf(candidate("kept", 5.0), candidate("new"), candidate("new", 7.0), candidate("x").copy(doi = null)),
            NOW,
        )
        // gone was neither shown nor triaged, x has no DOI, and the second new is a duplicate of
        // the first.
        assertEquals(listOf("10.1/kept", "10.1/shown", "10.1/new"), merged.records.map { it.id })
        // kept takes the fresh score but keeps its triage and its first-found time. new keeps its
        // first copy's score and is found at NOW.
        assertEquals(Triage.LATER to 5.0, merged.records[0].let { it.triage to it.candidate.score })
        assertEquals(NOW - Duration.ofDays(9), merged.records[0].foundAt)
        assertEquals(1.0, merged.records[2].candidate.score)
        assertEquals(NOW, merged.records[2].foundAt)
        assertEquals(NOW, merged.lastRefreshAt)
    }

    @Test
    fun `a day keeps its pick, stamps what it shows, and is done when all of it is sorted`() {
        val state = ScoutState((1..4).map { record(candidate("p$it", it.toDouble())) })
        val (today, keys) = state.pickToday(NOW, ZoneOffset.UTC, DismissalLearning(emptyList()))
        // The three best scores are picked, and only those are stamped as shown, which leaves p1
        // unshown.
        assertEquals(listOf("10.1/p4", "10.1/p3", "10.1/p2"), keys)
        assertEquals(3, today.records.count { it.firstShownAt == NOW })
        assertTrue(today.hasUnshownPapers)
        val later = NOW + Duration.ofHours(5)
        // Asked again five hours on, pickToday returns the state unchanged rather than making a
        // fresh pick.
        assertEquals(today, today.pickToday(later, ZoneOffset.UTC, DismissalLearning(emptyList())).first)
        val sorted = keys.fold(today) { s, k -> s.sort(k, Triage.LATER, later) }
        assertTrue(sorted.isTodayDone)
        // Undoing one sort reopens the day, and the fully sorted state counts three sorts.
        assertFalse(sorted.unsort(keys[0]).isTodayDone)
        assertEquals(3, sorted.sortCount)
    }
}
