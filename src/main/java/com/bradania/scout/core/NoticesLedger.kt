package com.bradania.scout.core

import java.time.Instant

import kotlinx.serialization.Serializable

/**
 * notices-ledger.json — a record of which notices this device has already seen.
 *
 * The format version is checked before decoding.
 */
@Serializable
data class NoticesLedger(
    /** The last notices this device acted on. */
    val last: List<Entry> = emptyList(),

    val version: Int = FORMAT_VERSION,
) {
    @Serializable
    data class Entry(
        val app: String,
        @Serializable(with = FamilyInstant::class)
        val at: Instant,
        val kind: String,
    )

    fun encode(): String = familyFileJson.encodeToString(serializer(), this)

    companion object {
        const val FILE_NAME = "notices-ledger.json"
        /**
         * Change when the file's shape changes; decode passes this value to checkVersion.
         */
        const val FORMAT_VERSION = 1

        fun decode(text: String): NoticesLedger {
            // Runs on the raw text before decodeFromString, so the version is compared against
            // FORMAT_VERSION before any field is mapped into the ledger.
            checkVersion(text, FORMAT_VERSION)
            return familyFileJson.decodeFromString(serializer(), text)
        }
    }
}
