package com.bradania.scout.core

import java.time.Instant
import java.time.ZoneId

/**
 * Reschedules Scout's morning notice and keeps the notices ledger up to date.
 */
object NoticeScheduler {

    /**
     * Cancels the pending notice, schedules a new one when there are new papers
     * and notices are allowed, and writes the ledger back when it changed.
     */
    fun reschedule(
        hasNewPapers: Boolean,
        notices: MorningNotices,
        files: FamilyFiles?,
        now: Instant = Instant.now(),
        zone: ZoneId = ZoneId.systemDefault()
    ) {
        // Drop any notice already scheduled.
        runCatching { notices.cancel() }

        val previous = runCatching { files?.read(NoticesLedger.FILE_NAME) }.getOrNull()
        val ledger = if (previous == null) {
            NoticesLedger()
        } else {
            runCatching { NoticesLedger.decode(previous) }.getOrElse { return } // An unreadable ledger is left alone rather than overwritten
        }

        val released = NoticePolicy.releasing(ledger, now)

        // Without new papers or permission, the released ledger is still used, so the cancelled
        // notice's claim is removed.
        val next = if (hasNewPapers && runCatching { notices.allowed() }.getOrDefault(false)) {
            val slot = NoticePolicy.nextSlot(now, released, zone)
            val staged =
                slot != null && runCatching { notices.schedule(slot) }.getOrDefault(false)
            // A claim is added only when the platform accepted the schedule.
            if (staged) NoticePolicy.claiming(released, slot, now) else released
        } else {
            released
        }

        // The ledger is written only when releasing or claiming changed its entries.
        if (files == null || next == ledger) return
        runCatching { files.write(NoticesLedger.FILE_NAME, next.encode()) }
    }
}
