package com.bradania.scout.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The shared triage vocabulary. The wire values are the serialized form; do not rename them.
 */
@Serializable
enum class Triage(val wire: String) {
    /**
     * Serialization uses the SerialName; keep it identical to wire so both forms agree.
     */
    @SerialName("read") READ("read"),
    @SerialName("later") LATER("later"),
    @SerialName("dismissed") DISMISSED("dismissed"),
}
