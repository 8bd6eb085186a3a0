package com.bradania.scout.core

import kotlinx.serialization.SerializationException

/** A family file declares a `version` we don't know.
 *  [version] is null when the file carries no recognizable version. */
class UnknownFileVersion(val version: Int?) : SerializationException("Unknown family file version: $version")
