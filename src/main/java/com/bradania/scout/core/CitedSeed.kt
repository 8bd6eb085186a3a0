package com.bradania.scout.core

import kotlinx.serialization.Serializable

/** One library seed a candidate cites, with the seed's weight. */
@Serializable
data class CitedSeed(val seed: String, val weight: Double)
