/*
 * Provides small functions the model calls, each delegating to a core object: a loader for the
 * catalogues to be called later, the seeds and indexes built from catalogues, and the rescheduling
 * of the morning notice.
 */
package com.bradania.scout.ui

import com.bradania.family.Catalogue
import com.bradania.scout.core.CatalogueStore
import com.bradania.scout.core.FamilyFiles
import com.bradania.scout.core.LibraryIndex
import com.bradania.scout.core.MorningNotices
import com.bradania.scout.core.NoticeScheduler
import com.bradania.scout.core.Seed
import com.bradania.scout.core.SeedBuilder
import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Reads the reader apps' catalogues from the platform's family files, off the UI thread. */
fun catalogueReader(platform: Platform): suspend () -> List<Catalogue> =
    { withContext(Dispatchers.IO) { CatalogueStore.load(platform.familyFiles) } }

/** The seeds of [catalogues], each seed's title by its ref for the "why" lines, and the library index. */
fun loadSeeds(catalogues: List<Catalogue>, now: Instant): Triple<List<Seed>, Map<String, String>, LibraryIndex> {
    // The seeds are built once and reused for the title map. If two seeds share a ref, associate
    // keeps the title of the later one.
    val seeds = SeedBuilder.seeds(catalogues, now = now)
    // LibraryIndex is built from the same catalogues as the seeds, so both reflect the same read.
    return Triple(seeds, seeds.associate { it.ref to it.title }, LibraryIndex(catalogues))
}

/** Reschedules the morning notice through [NoticeScheduler]. */
fun scheduleNotice(pending: Boolean, notices: MorningNotices, files: FamilyFiles?, now: Instant, zone: ZoneId) =
    NoticeScheduler.reschedule(pending, notices, files, now, zone)
