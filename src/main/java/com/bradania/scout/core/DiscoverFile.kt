package com.bradania.scout.core

import com.bradania.family.PaperRef
import com.bradania.family.PaperRefSerializer
import java.time.Instant
import kotlinx.serialization.Serializable

/**
 * The shared `discover-scout.json`: every paper Scout has surfaced, the
 * seeds that surfaced it (`because`), its identifiers, when it was found,
 * and how the user judged it.
 *
 * Built from the records in [ScoutState].
 */
@Serializable
data class DiscoverFile(
    val papers: List<Paper>,
    @Serializable(with = FamilyInstant::class) val updatedAt: Instant,
    val version: Int = FORMAT_VERSION,
) {
    /**
     * On decode, every field except foundAt has a default and may be absent from the JSON.
     */
    @Serializable
    data class Paper(
        val arxiv: String? = null,
        val because: List<@Serializable(with = PaperRefSerializer::class) PaperRef> = emptyList(),
        val doi: String? = null,
        @Serializable(with = FamilyInstant::class) val foundAt: Instant,
        @Serializable(with = PaperRefSerializer::class) val ref: PaperRef? = null,
        val triage: Triage? = null,
        @Serializable(with = FamilyInstant::class) val triagedAt: Instant? = null,
    )

    fun encode(): String = familyFileJson.encodeToString(serializer(), this)

    companion object {
        const val FORMAT_VERSION = 1
        const val FILE_NAME = "discover-scout.json"

        fun decode(text: String): DiscoverFile {
            // The version is checked against the raw text before the typed decode, so a file's
            // version is examined before any of its other fields.
            checkVersion(text, FORMAT_VERSION)
            return familyFileJson.decodeFromString(serializer(), text)
        }

        /**
         * Project the exploration state into the interchange document.
         * Only records that have been surfaced (or triaged) appear, ordered
         * by when they were found and then by id.
         */
        fun make(state: ScoutState, library: LibraryIndex, now: Instant): DiscoverFile {
            // Ties on foundAt are broken by id, so the output order does not follow the order of
            // state.records.
            val papers = state.records
                .filter { it.firstShownAt != null || it.triage != null }
                .sortedWith(compareBy({ it.foundAt }, { it.id }))
                .mapNotNull { record ->
                    val c = record.candidate
                    val doi = PaperIdentity.doi(c.doi)
                    val arxiv = PaperIdentity.arxiv(c.arxiv)
                    // Records with neither a DOI nor an arXiv id are left out;
                    // the rest are linked to the first matching library paper.
                    if (doi == null && arxiv == null) null else {
                        // When several library papers match, only the first is linked and the rest
                        // are ignored.
                        val hit = library.matches(doi, arxiv).firstOrNull()
                        Paper(
                            arxiv = arxiv,
                            // Seeds that don't parse as a paper reference are skipped.
                            because = c.cites.mapNotNull { PaperRef.parse(it.seed) },
                            doi = doi,
                            foundAt = record.foundAt,
                            ref = hit?.let { (catalogue, paper) -> catalogue.ref(paper) },
                            triage = record.triage,
                            triagedAt = record.triagedAt,
                        )
                    }
                }
            // The version falls back to FORMAT_VERSION, so every file made here is written in the
            // current format.
            return DiscoverFile(papers = papers, updatedAt = now)
        }
    }
}
