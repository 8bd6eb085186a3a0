/*
 * Gives the tests a fixed clock, catalogue JSON in the family format, and a desktop platform whose
 * environment is a plain map. It also offers a fake reader host, a fixed candidate source and a
 * ScoutModel builder. All three coroutine scopes of the model use Dispatchers.Unconfined, so
 * background work, saving and actions run in the calling thread until they first suspend, and
 * asserts can follow calls directly. A test writes a catalogue into the family folder, builds the
 * platform with desktop(), then calls model().
 */
package com.bradania.scout

import com.bradania.scout.core.Candidate
import com.bradania.scout.core.CandidateSource
import com.bradania.scout.core.CitedSeed
import com.bradania.scout.core.Seed
import com.bradania.scout.desktop.DesktopPlatform
import com.bradania.scout.ui.Platform
import com.bradania.scout.ui.ScoutModel
import java.io.File
import java.time.Instant
import java.time.ZoneOffset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

val NOW: Instant = Instant.parse("2026-12-15T10:00:00Z")

/** A catalogue file in the family format, one paper per DOI (null for a paper without one). */
fun catalogue(edition: String, vararg dois: String?): String = dois.withIndex().joinToString(
    ",", """{"edition": "$edition", "papers": [""", "]}",
) { (i, doi) ->
    val id = "P${i + 1}"
    """{"id": "$id", "title": "Seed $id", "authors": ["Author $id"]""" +
        (doi?.let { """, "doi": "$it"""" } ?: "") +
        """, "openTarget": "bradania-$edition://open?doc=$id"}"""
}

/** The desktop platform of the program, its folders and server pointed at [family] and [config]. */
fun desktop(family: File, config: File, vararg flags: Pair<String, String>): DesktopPlatform {
    // Pairs on the right of + replace earlier keys, so a flag can override a default such as the
    // API address.
    val env = mapOf(
        "BRADANIA_FAMILY_DIR" to family.path,
        "XDG_CONFIG_HOME" to config.path,
        "BRADANIA_SCOUT_API" to "http://127.0.0.1:9",
    ) + flags
    // Any variable not in the map reads as null.
    return DesktopPlatform { env[it] }
}

/** The desktop platform, with the reader app as host: records what it is handed, and answers [opens]. */
class ReaderHost(private val desktop: DesktopPlatform, var opens: Boolean = true) : Platform by desktop {
    val handed = mutableListOf<String>()
    val browsed = mutableListOf<String>()
    override fun openReader(url: String): Boolean {
        handed += url
        return opens
    }
    override fun openUrl(url: String) {
        browsed += url
    }
}

/** Candidates that cite the first seed with a DOI, one per title. */
class CitingSource(private vararg val titles: String) : CandidateSource {
    override suspend fun candidates(seeds: List<Seed>): List<Candidate> {
        // first throws NoSuchElementException when no seed has a lookupDoi, so a catalogue needs
        // at least one DOI for this source.
        val seed = seeds.first { it.lookupDoi != null }
        // Candidate i gets score 4.0 - i, so candidates rank in the order of the titles, and every
        // one cites the same seed.
        return titles.mapIndexed { i, title ->
            Candidate(
                id = "c$i", doi = "10.9999/found.$i", title = title, authors = listOf("First, A", "Second, B"),
                year = 2025, venue = "Venue", publicationDate = "2025-01-0${i + 1}", score = 4.0 - i,
                cites = listOf(CitedSeed(seed.ref, 1.0)),
            )
        }
    }
}

/**
 * The defaults give a four-title source, the fixed NOW clock, UTC and no update check; source =
 * null leaves the model with no live source.
 */
fun model(
    platform: Platform,
    source: CandidateSource? = CitingSource("A", "B", "C", "D"),
    at: () -> Instant = { NOW },
    checkUpdates: Boolean = false,
) = ScoutModel(
    platform,
    liveSource = source,
    now = at,
    zone = { ZoneOffset.UTC },
    background = CoroutineScope(Dispatchers.Unconfined),
    checkUpdates = checkUpdates,
    saving = Dispatchers.Unconfined,
    actions = CoroutineScope(Dispatchers.Unconfined),
)
