package com.bradania.scout.core

import kotlinx.serialization.Serializable

/** One recommended candidate with its score. [cites] lists the seeds that point to it. */
@Serializable
data class Candidate(
    val id: String,
    val doi: String? = null,
    val arxiv: String? = null,
    val title: String,
    val authors: List<String> = emptyList(),
    val year: Int? = null,
    val venue: String? = null,
    val abstract: String? = null,
    val publicationDate: String? = null,
    val score: Double,
    val cites: List<CitedSeed> = emptyList(),
) {
    /** Lookup key derived from the DOI and arXiv id. */
    val key: String? get() = PaperIdentity.lookupDoi(doi, arxiv)
}
