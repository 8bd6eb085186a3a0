// Stand-in for the discovery engine (com.bradania.discovery), which no registry serves.
package com.bradania.discovery

import java.io.File
import kotlinx.serialization.json.Json

/** Keeps the last completed run's time and ranked batch in [file]. */
class FollowUpStore(private val file: File) {
    private val json = Json { ignoreUnknownKeys = true }

    /** The stored batch; null when there is none or it cannot be read. */
    fun load(): FollowUpBatch? =
        runCatching { json.decodeFromString(FollowUpBatch.serializer(), file.readText()) }.getOrNull()

    fun save(batch: FollowUpBatch) {
        file.absoluteFile.parentFile.mkdirs()
        file.writeText(json.encodeToString(FollowUpBatch.serializer(), batch))
    }
}
