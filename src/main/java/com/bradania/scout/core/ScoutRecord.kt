package com.bradania.scout.core

import java.time.Instant

import kotlinx.serialization.Serializable

/**
 * One discovered candidate, its triage decision, and the timestamps the feed
 * runs on.
 *
 * @property candidate The full candidate as first discovered.
 * @property foundAt When the candidate was first surfaced.
 * @property firstShownAt When the feed first presented the record; null until first shown.
 * @property triage The person's decision, or null if untriaged.
 * @property triagedAt When the triage decision was last set; null if untriaged.
 * @property id The record's identifier.
 */
@Serializable
data class ScoutRecord(
    val candidate: Candidate,
    val foundAt: @Serializable(StateInstant::class) Instant,
    val firstShownAt: @Serializable(StateInstant::class) Instant? = null,
    val triage: Triage? = null,
    val triagedAt: @Serializable(StateInstant::class) Instant? = null,
    val id: String,
)
