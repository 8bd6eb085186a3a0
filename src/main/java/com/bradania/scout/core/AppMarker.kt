/*
 * Writes Scout's presence marker into the shared family folder: a small JSON object holding the
 * app id and the given version, replaced whole through writeWhole.
 */
package com.bradania.scout.core

import java.io.File
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/**
 * Scout's marker in the family folder, `app-scout.json`: the same `app-<id>.json` form the reader
 * apps leave, so the other apps can tell Scout is installed.
 */
object AppMarker {
    const val ID = "scout"

    /** Writes the marker with [version]; a folder that cannot be written is left as it is. */
    fun write(folder: File, version: String) {
        val text = buildJsonObject {
            put("app", JsonPrimitive(ID))
            put("version", JsonPrimitive(version))
        }.toString()
        // runCatching absorbs any failure from writeWhole, so writing the marker never throws to
        // its caller.
        runCatching { writeWhole(File(folder, "app-$ID.json"), text) }
    }
}
