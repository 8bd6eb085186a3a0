package com.bradania.scout.core

import kotlinx.serialization.json.Json

/** The JSON format of Scout's own files. */
internal val familyFileJson = Json {
    ignoreUnknownKeys = true
    explicitNulls = false
    encodeDefaults = true
}

/** Rejects a file whose version is missing or not [expected]. */
internal fun checkVersion(text: String, expected: Int) {
    // Only VersionProbe is decoded here. ignoreUnknownKeys lets it skip every other field in the
    // file.
    val found = familyFileJson.decodeFromString(VersionProbe.serializer(), text).version
    if (found != expected) throw UnknownFileVersion(found)
}
