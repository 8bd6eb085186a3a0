/*
 * Exercises the morning notice. NoticePolicy finds a free morning in a ledger that other apps also
 * write to, and records Scout's claim there. NoticeScheduler then applies that claim through the
 * MorningNotices and FamilyFiles doubles below, which keep their effects in memory so the tests
 * can read them back.
 */
package com.bradania.scout.core

import com.bradania.scout.NOW
import java.time.Duration
import java.time.Instant
import java.time.ZoneOffset
import kotlin.test.assertEquals
import kotlin.test.assertNull
import org.junit.jupiter.api.Test

class NoticeTest {
    private val utc = ZoneOffset.UTC
    private fun day(n: Long) = Instant.parse("2026-12-15T09:00:00Z") + Duration.ofDays(n)
    private fun entry(app: String, at: Instant) = NoticesLedger.Entry(app, at, "today")

    @Test
    fun `the notice takes the first morning from tomorrow that no other app has taken`() {
        val ledger = NoticesLedger(listOf(entry("zotero", day(1)), entry(NoticePolicy.APP, day(2))))
        // Another app holds day(1). Scout's own earlier claim on day(2) does not block that
        // morning.
        assertEquals(day(2), NoticePolicy.nextSlot(NOW, ledger, utc))
        // With day(1) to day(3) all held by another app, no morning is offered.
        assertNull(NoticePolicy.nextSlot(NOW, NoticesLedger((1L..3).map { entry("mendeley", day(it)) }), utc))
    }

    @Test
    fun `claiming drops old entries and Scout's own pending claim`() {
        val ledger = NoticesLedger(
            listOf(
                entry("zotero", day(-8)),
                entry(NoticePolicy.APP, day(-1)),
                entry(NoticePolicy.APP, day(3)),
                entry("zotero", day(2)),
            ),
        )
        val claimed = NoticePolicy.claiming(ledger, day(1), NOW)
        // The zotero entry eight days back is dropped as old. Scout's pending day(3) gives way to
        // the new day(1) claim, and Scout's past day(-1) stays, so the result lists day(-1),
        // day(1) and day(2) in time order.
        assertEquals(listOf(day(-1), day(1), day(2)), claimed.last.map { it.at })
    }

    private class Notices(val allowed: Boolean) : MorningNotices {
        val scheduled = mutableListOf<Instant>()
        override fun allowed() = allowed
        override suspend fun askPermission() = Unit
        override fun schedule(at: Instant) = scheduled.add(at)
        override fun cancel() = scheduled.clear()
    }

    private class Files(var ledger: String?) : FamilyFiles {
        override fun catalogue(edition: String): String? = null
        /**
         * Only the ledger's file name reads back text. Any write, whatever its name, replaces that
         * text.
         */
        override fun read(name: String) = ledger.takeIf { name == NoticesLedger.FILE_NAME }
        override fun write(name: String, text: String) {
            ledger = text
        }
    }

    @Test
    fun `rescheduling claims a morning when allowed, releases it otherwise, and leaves an unreadable ledger alone`() {
        val files = Files(null)
        val allowed = Notices(allowed = true)
        NoticeScheduler.reschedule(true, allowed, files, NOW, utc)
        assertEquals(listOf(day(1)), allowed.scheduled)
        // With permission, the first free morning, day(1), is both scheduled and written to the
        // ledger.
        assertEquals(listOf(day(1)), NoticesLedger.decode(files.ledger!!).last.map { it.at })

        NoticeScheduler.reschedule(true, Notices(allowed = false), files, NOW, utc)
        // Without permission, Scout's claim is taken out of the ledger, which leaves it empty.
        assertEquals(emptyList(), NoticesLedger.decode(files.ledger!!).last)

        files.ledger = """{"version": 2, "last": []}"""
        NoticeScheduler.reschedule(true, allowed, files, NOW, utc)
        // The version 2 ledger is left exactly as it was; nothing is written over it.
        assertEquals("""{"version": 2, "last": []}""", files.ledger)
    }
}
