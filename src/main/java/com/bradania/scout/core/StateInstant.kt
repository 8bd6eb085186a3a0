/*
 * Lets kotlinx.serialization store Instant values as ISO-8601 strings and read them back.
 */
package com.bradania.scout.core

import java.time.Instant

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** Serializes [Instant] as an ISO-8601 string, readable both directions. */
object StateInstant : KSerializer<Instant> {
    /**
     * A STRING primitive, so formats write a bare string, not a structure.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("com.bradania.scout.Instant", PrimitiveKind.STRING)
    /**
     * Instant.toString emits the UTC form that Instant.parse accepts.
     */
    override fun serialize(encoder: Encoder, value: Instant) = encoder.encodeString(value.toString())
    /**
     * Malformed text throws DateTimeParseException, which is not caught here.
     */
    override fun deserialize(decoder: Decoder): Instant = Instant.parse(decoder.decodeString())
}
