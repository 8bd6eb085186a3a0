/*
 * Tests the gates that decide whether telemetry, crash reporting, the survey and a reader app may
 * be used. These are id and DSN validation, guards that compare ids by digest under release rules,
 * survey timing, and signer pins for reader providers.
 */
package com.bradania.scout.core

import com.bradania.scout.core.TelemetryDeckAppIdGuard.Verdict
import java.time.Instant
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test

class GatesTest {
    private val someId = "6c1f2d3e-4b5a-4c6d-8e7f-9a0b1c2d3e4f"

    @Test
    fun `app ids must be full UUIDs and DSNs https with a key and a dotted host`() {
        // validAppId trims and returns a full UUID; null, an empty string, a short dashed string
        // and the placeholder give null.
        assertEquals(someId, ObservabilityConfig.validAppId(" $someId "))
        for (bad in listOf(null, "", "1-2-3-4-5", "YOUR_TELEMETRYDECK_APP_ID")) {
            assertNull(ObservabilityConfig.validAppId(bad), bad)
        }
        // A DSN needs https, a key before @ and a dotted host, so localhost is refused.
        assertEquals("https://key@o1.ingest.example/2", ObservabilityConfig.validDsn("https://key@o1.ingest.example/2"))
        for (
            bad in listOf(
                "http://key@o1.ingest.example/2",
                "https://o1.ingest.example/2",
                "https://key@localhost/2",
                "YOUR_SENTRY_DSN",
            )
        ) {
            assertNull(ObservabilityConfig.validDsn(bad), bad)
        }
    }

    @Test
    fun `the guards let a release start only its own ids, a development build any valid one`() {
        // A non-id is MISSING and a valid id whose digest is not listed is UNKNOWN;
        // verdictOfDigest maps listed digests to EXPECTED or OTHER_PRODUCT.
        assertEquals(Verdict.MISSING, TelemetryDeckAppIdGuard.verdict("not an id"))
        assertEquals(Verdict.UNKNOWN, TelemetryDeckAppIdGuard.verdict(" ${someId.lowercase()}"))
        assertEquals(Verdict.EXPECTED, TelemetryDeckAppIdGuard.verdictOfDigest(TelemetryDeckAppIdGuard.EXPECTED_DIGEST))
        assertEquals(
            Verdict.OTHER_PRODUCT,
            TelemetryDeckAppIdGuard.verdictOfDigest(TelemetryDeckAppIdGuard.OTHER_DIGESTS[0]),
        )
        // A release starts EXPECTED but not UNKNOWN; a development build also starts UNKNOWN, but
        // never OTHER_PRODUCT.
        assertTrue(TelemetryDeckAppIdGuard.mayStart(Verdict.UNKNOWN, isRelease = false))
        assertFalse(TelemetryDeckAppIdGuard.mayStart(Verdict.UNKNOWN, isRelease = true))
        assertFalse(TelemetryDeckAppIdGuard.mayStart(Verdict.OTHER_PRODUCT, isRelease = false))
        assertTrue(TelemetryDeckAppIdGuard.mayStart(Verdict.EXPECTED, isRelease = true))

        // project lowercases and drops the scheme, the key and trailing slashes, so two keys for
        // one project compare equal. A release refuses this project while a development build
        // accepts it.
        assertEquals("o1.ingest.example/2", SentryDsnGuard.project(" HTTPS://key@O1.ingest.example/2// "))
        assertEquals(SentryDsnGuard.project("https://a@o1.example/2"), SentryDsnGuard.project("https://b@o1.example/2"))
        assertTrue(SentryDsnGuard.mayStart("https://key@o1.ingest.example/2", isRelease = false))
        assertFalse(SentryDsnGuard.mayStart("https://key@o1.ingest.example/2", isRelease = true))
    }

    @Test
    fun `the survey asks after five sorts and fourteen days, once`() {
        val first = Instant.parse("2026-12-01T00:00:00Z")
        // Worked: due is exactly 14 days after first. Four sorts, a millisecond too early, an
        // earlier answer or no first instant each give false.
        val due = first.plusSeconds(14 * 86_400)
        assertTrue(SurveyRule.shouldAsk(first, 5, false, due))
        assertFalse(SurveyRule.shouldAsk(first, 4, false, due))
        assertFalse(SurveyRule.shouldAsk(first, 5, false, due.minusMillis(1)))
        assertFalse(SurveyRule.shouldAsk(first, 5, true, due))
        assertFalse(SurveyRule.shouldAsk(null, 5, false, due))
    }

    @Test
    fun `a reader is trusted only under its own package with a pinned signer`() {
        val pin = ReaderSigners.PINNED.getValue(ReaderApp.ZOTERO).first()
        // The probe stands in for reading a package's signer digest and passes only for the pin's
        // bytes.
        val signedWithPin = { _: String, digest: ByteArray -> digest.contentEquals(ReaderSigners.bytes(pin)) }
        assertTrue(ReaderSigners.trustsProvider(ReaderApp.ZOTERO, "com.bradania.zotero", signedWithPin))
        // The wrong app for the package, or a probe that throws, gives false rather than an
        // exception.
        assertFalse(ReaderSigners.trustsProvider(ReaderApp.MENDELEY, "com.bradania.zotero", signedWithPin))
        assertFalse(
            ReaderSigners.trustsProvider(ReaderApp.ZOTERO, "com.bradania.zotero") { _, _ -> error("probe failed") },
        )
        // bytes also accepts colon-separated upper-case hex and yields the same first byte; a
        // string of only one byte gives null.
        assertEquals(0x8f.toByte(), ReaderSigners.bytes(pin.chunked(2).joinToString(":").uppercase())!![0])
        assertNull(ReaderSigners.bytes("8f"))
    }
}
