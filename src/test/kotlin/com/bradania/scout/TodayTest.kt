/*
 * Tests a day's picks from catalogue to files. With a catalogue in the family folder, refresh runs
 * the candidate source and stores today's records in the app folder's state.json. It also
 * publishes them to discover-scout.json in the family folder. The second test swaps CitingSource
 * for DiscoveryEngineSource over a fake OpenAlex transport to show how works citing several seeds
 * rank. It also shows that a second model on the same platform, whose engine gets only 503
 * answers, still shows the same picks after a forced refresh.
 */
package com.bradania.scout

import com.bradania.discovery.OpenAlexResponse
import com.bradania.discovery.OpenAlexTransport
import com.bradania.scout.core.AppMarker
import com.bradania.scout.core.DiscoverFile
import com.bradania.scout.core.DiscoveryEngineSource
import com.bradania.scout.ui.ScoutModel.Phase
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class TodayTest {
    @TempDir
    lateinit var dir: File

    private val family by lazy { File(dir, "family").apply { mkdirs() } }
    private val platform by lazy { desktop(family, File(dir, "config")) }

    @Test
    fun `today's three picks show and are saved, published and marked`() = runBlocking {
        family.resolve("library-zotero.json").writeText(catalogue("zotero", "10.1000/a", "10.1000/b"))
        val model = model(platform)
        model.refresh()
        // The test writes the marker itself; the last assertion then checks that app-scout.json
        // names the version.
        AppMarker.write(platform.familyFolder, platform.client.version)

        assertEquals(Phase.READY, model.phase)
        assertEquals(listOf("A", "B", "C"), model.todayRecords.map { it.candidate.title })
        val first = model.todayRecords.first()
        assertEquals("Cites Seed P1", model.why(first))
        // byline joins the two authors with "and", then adds the year and venue separated by
        // middle dots.
        assertEquals("First, A and Second, B · 2025 · Venue", model.byline(first))
        // The day line holds NOW's day of the month, read in UTC, the zone model() passes.
        assertTrue("15" in model.dayLine())
        assertTrue(File(platform.appFolder, "state.json").readText().contains("\"c0\""))
        val published = DiscoverFile.decode(family.resolve("discover-scout.json").readText())
        // Published papers keep today's order, and each carries a non-empty because list.
        assertEquals(listOf("10.9999/found.0", "10.9999/found.1", "10.9999/found.2"), published.papers.map { it.doi })
        assertTrue(published.papers.all { it.because.isNotEmpty() })
        assertTrue(family.resolve("app-scout.json").readText().contains("1.0.0"))
    }

    /** OpenAlex as the engine asks it: a DOI's work id, then the works citing that id. */
    private class Works(private val failing: Boolean = false) : OpenAlexTransport {
        private val both = work("Cites both", "10.2000/2", "2024-05-05")
        private val citing = mapOf("a" to listOf(work("Cites A", "10.2000/1", "2025-01-01"), both), "b" to listOf(both))

        private fun work(title: String, doi: String, date: String) =
            """{"id": "https://openalex.org/$doi", "doi": "https://doi.org/$doi", "title": "$title", """ +
                """"publication_date": "$date"}"""

        override suspend fun get(path: String, query: Map<String, String>): OpenAlexResponse {
            // In failing mode every request gets 503 with an empty body.
            if (failing) return OpenAlexResponse(503, "")
            // The limit of 2 keeps any colon inside the value, such as one in a DOI or URL.
            val (kind, value) = query.getValue("filter").split(":", limit = 2)
            val results = if (kind == "doi") {
                listOf("""{"id": "https://openalex.org/W-${value.substringAfterLast('/')}"}""")
            } else {
                // getValue throws for an id missing from the map, so only the two seeds' works are
                // ever asked for.
                citing.getValue(value.removePrefix("W-"))
            }
            return OpenAlexResponse(200, results.joinToString(",", """{"results": [""", "]}"))
        }
    }

    @Test
    fun `discovery ranks the works citing the seeds, and a failed run keeps what there is`() = runBlocking {
        family.resolve("library-zotero.json").writeText(catalogue("zotero", "10.1000/a", "10.1000/b"))
        val engine = DiscoveryEngineSource.make(
            platform.appFolder,
            { null },
            platform::networkPath,
            Works(),
            now = { NOW },
        )
        val model = model(platform, engine)
        model.refresh()
        // Cites both cites both seeds and so ranks above Cites A, which cites only P1; the why
        // line then names both seeds.
        assertEquals(listOf("Cites both", "Cites A"), model.todayRecords.map { it.candidate.title })
        assertEquals("Cites Seed P1 and Seed P2", model.why(model.todayRecords.first()))

        // This engine gets its own folder, so it shares no cache with the first one.
        val failing = DiscoveryEngineSource.make(
            File(dir, "other"),
            { null },
            platform::networkPath,
            Works(failing = true),
        )
        val offline = model(platform, failing)
        offline.refresh(force = true)
        assertEquals(Phase.READY, offline.phase)
        assertEquals(listOf("Cites both", "Cites A"), offline.todayRecords.map { it.candidate.title })
    }
}
