package com.bradania.scout.core

import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit

/**
 * Picks the morning for Scout's notice and records its claim in the shared
 * notices ledger.
 */
object NoticePolicy {

    /** Hour of the day the notice is scheduled for. */
    const val HOUR = 9

    /** How many mornings ahead to look for a free slot. */
    const val LOOKAHEAD = 3

    /** Days an entry is kept in the ledger. */
    const val KEEP_DAYS = 7L

    /** App id and kind of Scout's ledger entries. */
    const val APP = "scout"
    const val KIND = "today"

    /** True when another app's entry already falls on that day. */
    fun isTaken(day: Instant, ledger: NoticesLedger, zone: ZoneId): Boolean {
        val date = day.atZone(zone).toLocalDate()
        // Scout's own entries never block a day, so its earlier claims do not push the notice
        // later.
        return ledger.last.any { it.app != APP && it.at.atZone(zone).toLocalDate() == date }
    }

    /** The first free morning within the lookahead, or null. */
    fun nextSlot(after: Instant, ledger: NoticesLedger, zone: ZoneId): Instant? {
        val today = after.atZone(zone).toLocalDate()
        // Slots start tomorrow, never today. From Monday 08:00 the candidates are Tuesday,
        // Wednesday and Thursday at 09:00.
        for (offset in 1..LOOKAHEAD) {
            val slot = ZonedDateTime.of(today.plusDays(offset.toLong()), LocalTime.of(HOUR, 0), zone).toInstant()
            if (!isTaken(slot, ledger, zone)) return slot
        }
        return null
    }

    /** Drops entries older than [KEEP_DAYS] and Scout's entries still in the future. */
    fun releasing(ledger: NoticesLedger, now: Instant): NoticesLedger {
        val cutoff = now.minus(KEEP_DAYS, ChronoUnit.DAYS)
        // Scout's past entries stay as history. Its future ones are dropped because the pending
        // notice is cancelled before each reschedule.
        val kept = ledger.last.filter { entry ->
            entry.at >= cutoff && (entry.app != APP || entry.at <= now)
        }
        return ledger.copy(last = kept)
    }

    /**
     * The released ledger with Scout's claim on that morning added, sorted by
     * time and then app.
     */
    fun claiming(ledger: NoticesLedger, at: Instant, now: Instant): NoticesLedger {
        // Releasing first replaces Scout's previous future claim instead of adding a second one.
        val released = releasing(ledger, now)
        val entry = NoticesLedger.Entry(app = APP, at = at, kind = KIND)
        val entries = (released.last + entry).sortedWith(compareBy({ it.at }, { it.app }))
        return released.copy(last = entries)
    }
}
