package com.bradania.scout.core

import java.time.Instant
import java.time.ZoneId
import kotlinx.serialization.Serializable

@Serializable
data class ScoutState(
    val records: List<ScoutRecord> = emptyList(),
    val today: TodayPick? = null,
    @Serializable(with = StateInstant::class)
    val lastRefreshAt: Instant? = null,
    /** Stored translations, by key. */
    val translations: Map<String, String> = emptyMap(),
) {
    fun record(key: String): ScoutRecord? = records.firstOrNull { it.id == key }

    /** Papers triaged as LATER, most recently triaged first. */
    val laterRecords: List<ScoutRecord>
        get() = records
            .filter { it.triage == Triage.LATER }
            .sortedByDescending { it.triagedAt ?: Instant.MIN }

    val sortCount: Int get() = records.count { it.triage != null }

    /** True if some paper was neither shown nor triaged yet. */
    val hasUnshownPapers: Boolean get() = records.any { it.firstShownAt == null && it.triage == null }

    /**
     * Fold fresh candidates into the library:
     *  - candidates already known replace their candidate data but KEEP their triage and first-seen;
     *  - new candidates enter as new records;
     *  - records never shown nor triaged are dropped when the candidates no longer contain them;
     *  - shown or sorted records are NEVER dropped.
     */
    fun merge(candidates: List<Candidate>, now: Instant): ScoutState {
        val incomingByKey = LinkedHashMap<String, Candidate>()
        // The first candidate seen for a key wins, and candidates without a key are skipped
        // entirely.
        for (c in candidates) incomingByKey.putIfAbsent(c.key ?: continue, c)

        val merged = buildList {
            for (r in records) {
                // Removing matched keys leaves only unknown candidates in the map for the second
                // pass. Existing records keep their order.
                val fresh = incomingByKey.remove(r.id)
                when {
                    fresh != null -> add(r.copy(candidate = fresh))
                    r.firstShownAt != null || r.triage != null -> add(r)
                    // else: an unshown record missing from the candidates is dropped
                }
            }
            for (c in candidates) {
                val key = c.key ?: continue
                // Looping over the list rather than the map appends new records in candidate
                // order. The remove call stops a duplicate key from adding a second record.
                val stillNew = incomingByKey.remove(key) ?: continue
                add(ScoutRecord(candidate = stillNew, foundAt = now, id = key))
            }
        }
        return copy(records = merged, lastRefreshAt = now)
    }

    /**
     * Reuse the saved pick if it belongs to the current local day, otherwise pick anew.
     * Newly picked papers that were never shown get `firstShownAt` stamped.
     */
    fun pickToday(now: Instant, zone: ZoneId, learning: DismissalLearning): Pair<ScoutState, List<String>> {
        val day = dayKey(now, zone)
        // A pick from the same local day returns the state unchanged, so no further papers get
        // stamped as shown.
        today?.takeIf { it.day == day }?.let { return this to it.keys }

        val picks = DailyPick.pick(records, learning)
        val withShown = records.map {
            if (it.id in picks && it.firstShownAt == null) it.copy(firstShownAt = now) else it
        }
        return copy(records = withShown, today = TodayPick(day, picks)) to picks
    }

    /** True when today's pick is non-empty and every picked paper carries a triage. */
    val isTodayDone: Boolean
        get() {
            val keys = today?.keys ?: return false
            // A key whose record is absent counts as untriaged, which keeps the day open.
            return keys.isNotEmpty() && keys.all { record(it)?.triage != null }
        }

    fun sort(key: String, triage: Triage, at: Instant): ScoutState =
        copy(records = records.map { if (it.id == key) it.copy(triage = triage, triagedAt = at) else it })

    fun unsort(key: String): ScoutState =
        copy(records = records.map { if (it.id == key) it.copy(triage = null, triagedAt = null) else it })

    companion object {
        fun dayKey(at: Instant, zone: ZoneId): String =
            at.atZone(zone).toLocalDate().toString()
    }
}
