package com.bradania.scout.core

import kotlinx.serialization.Serializable

/** Minimal shape `{ "version": N }`; the field is optional. */
@Serializable internal class VersionProbe(val version: Int? = null)
