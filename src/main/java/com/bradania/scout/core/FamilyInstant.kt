package com.bradania.scout.core

import java.time.Instant
import kotlinx.serialization.KSerializer

/** The [Instant] of the family files: ISO-8601 text, as in Scout's own state ([StateInstant]). */
object FamilyInstant : KSerializer<Instant> by StateInstant
