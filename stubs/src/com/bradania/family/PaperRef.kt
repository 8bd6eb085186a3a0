// Stand-in for the family catalogue format (com.bradania.family), which no registry serves.
package com.bradania.family

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** A paper in one edition's catalogue, written `<edition>:<paper id>`. */
data class PaperRef(val edition: String, val id: String) {
    override fun toString(): String = "$edition:$id"

    companion object {
        /** The reference [text] spells, or null when it is not `<edition>:<paper id>`. */
        fun parse(text: String): PaperRef? {
            val edition = text.substringBefore(':', "")
            val id = text.substringAfter(':', "")
            return if (edition.isNotEmpty() && edition.all { it.isLetterOrDigit() } && id.isNotBlank()) {
                PaperRef(edition, id)
            } else {
                null
            }
        }
    }
}

/** A [PaperRef] as its text. */
object PaperRefSerializer : KSerializer<PaperRef> {
    override val descriptor = PrimitiveSerialDescriptor("com.bradania.family.PaperRef", PrimitiveKind.STRING)
    override fun serialize(encoder: Encoder, value: PaperRef) = encoder.encodeString(value.toString())
    override fun deserialize(decoder: Decoder): PaperRef =
        PaperRef.parse(decoder.decodeString()) ?: throw SerializationException("not a paper reference")
}
