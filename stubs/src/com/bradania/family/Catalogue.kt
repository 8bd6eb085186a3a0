// Stand-in for the family catalogue format (com.bradania.family), which no registry serves.
// Written from Scout's callers; the JSON shape is this stand-in's own, plain enough to write by hand.
package com.bradania.family

import java.time.Instant
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json

/**
 * One reader app's catalogue, as it writes it to `library-<edition>.json`:
 * `{"edition": "zotero", "papers": [{"id": "P1", "title": "…", "doi": "10.…", "lastOpenedAt": "2026-…Z", …}]}`.
 */
@Serializable
data class Catalogue(
    val version: Int = 1,
    val edition: String,
    @Serializable(with = IsoInstant::class) val updatedAt: Instant = Instant.EPOCH,
    val papers: List<Paper> = emptyList(),
) {
    /** The family-wide reference of [paper] in this edition, or null when the paper has no id. */
    fun ref(paper: Paper): PaperRef? = paper.id.takeIf { it.isNotBlank() }?.let { PaperRef(edition, it) }

    companion object {
        private val json = Json { ignoreUnknownKeys = true }

        fun decode(text: String): Catalogue = json.decodeFromString(serializer(), text)
    }
}

/** A paper in a reader's catalogue. */
@Serializable
data class Paper(
    val id: String,
    val citeKey: String = "",
    val bibtex: String = "",
    val title: String,
    val authors: List<String> = emptyList(),
    val year: Int? = null,
    @Serializable(with = IsoInstant::class) val lastOpenedAt: Instant? = null,
    val highlights: List<Highlight> = emptyList(),
    val tags: List<String> = emptyList(),
    /** The reader's own address of the paper, `bradania-<edition>://…`. */
    val openTarget: String? = null,
    val library: String? = null,
    val doi: String? = null,
    val arxivID: String? = null,
) {
    val lastOpened: Instant? get() = lastOpenedAt
    val arxiv: String? get() = arxivID
    val link: String? get() = openTarget

    @Serializable
    data class Highlight(val id: Int, val text: String = "")
}

/** The file names of the family folder. */
object FamilyLayout {
    fun catalogue(edition: String): String = "library-$edition.json"
}

/** Instants as ISO-8601 text. */
internal object IsoInstant : KSerializer<Instant> {
    override val descriptor = PrimitiveSerialDescriptor("com.bradania.family.Instant", PrimitiveKind.STRING)
    override fun serialize(encoder: Encoder, value: Instant) = encoder.encodeString(value.toString())
    override fun deserialize(decoder: Decoder): Instant = Instant.parse(decoder.decodeString())
}
