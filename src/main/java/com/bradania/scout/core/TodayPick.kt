package com.bradania.scout.core

import kotlinx.serialization.Serializable

/** Today's pick: the [day] it was made for and its shortlisted [keys]. */
@Serializable
data class TodayPick(val day: String, val keys: List<String>)
