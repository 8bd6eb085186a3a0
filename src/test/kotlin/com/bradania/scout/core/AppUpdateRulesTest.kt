/*
 * Covers the pure rules behind updates, with no network or files. AppUpdate picks the address an
 * update opens and builds the endpoint. AppUpdateInfo decodes a manifest leniently and reduces it
 * to one platform key. AppUpdatePolicy decides between none, recommended and required, and when a
 * check is due.
 */
package com.bradania.scout.core

import com.bradania.scout.core.AppUpdatePolicy.Kind
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test

class AppUpdateRulesTest {
    @Test
    fun `only the vendor's own https address opens, else the store page for the system`() {
        assertEquals("https://vendor.example/x", AppUpdate.target("https://vendor.example/x", "linux", false))
        // Each rejected address falls back to LINUX_DOWNLOAD: plain http, a host that only begins
        // with the vendor's, a user part, an explicit port even 443, and a space.
        for (
            bad in listOf(
                "http://vendor.example/x",
                "https://vendor.example.evil.example/",
                "https://u@vendor.example/",
                "https://vendor.example:443/",
                "https://vendor.example/a b",
            )
        ) {
            assertEquals(AppUpdate.LINUX_DOWNLOAD, AppUpdate.target(bad, "linux", false), bad)
        }
        // On macOS a null url goes to a store page, and the fourth argument, the CPU architecture,
        // picks the Intel one or the other.
        assertEquals(AppUpdate.MAC_INTEL_DOWNLOAD, AppUpdate.target(null, "macos", false, "x86_64"))
        assertEquals(AppUpdate.MAC_DOWNLOAD, AppUpdate.target(null, "macos", false, "aarch64"))
        // On android only a market: address opens, not the vendor's https one.
        assertTrue(AppUpdate.opens("market://details?id=x", "android", false))
        assertFalse(AppUpdate.opens("https://vendor.example/x", "android", false))
        // A sideloaded build is never sent to the store, even by the manifest.
        assertEquals(AppUpdate.ANDROID_DOWNLOAD, AppUpdate.target(AppUpdate.PLAY, "android", true))
        // endpoint appends api/app-update to a base that ends with a slash.
        assertEquals("https://api.example/api/app-update", AppUpdate.endpoint("https://api.example/"))
    }

    @Test
    fun `an entry is read tolerantly and reduced to this platform`() {
        // Worked decoding: versions are trimmed to "1.2", and "v2" is dropped as no version. A
        // negative build is dropped while 7 is kept, and the ftp url is dropped. Messages are
        // trimmed and the blank "de" one is left out. openAlexKey loses its no-break spaces too.
        val body = """{"platforms": {"scout-linux": {"minimumVersion": " 1.2 ", "latestVersion": "v2",
            "minimumBuild": -1, "latestBuild": 7, "url": "ftp://x",
            "message": {"en": "  Hi  ", "de": " ", "pt-BR": "Olá"}, "openAlexKey": "\u00a0k\u00a0"},
            "scout-macos": {"minimumVersion": "9"}}}"""
        val info = AppUpdateInfo.decode(body, "scout-linux")
        assertEquals(
            AppUpdateInfo(
                minimumVersion = "1.2",
                latestBuild = 7,
                messages = mapOf("en" to "Hi", "pt-BR" to "Olá"),
                openAlexKey = "k",
            ),
            info,
        )
        // A platform with no entry decodes to NONE, but a body that is not an object throws
        // IllegalArgumentException.
        assertEquals(AppUpdateInfo.NONE, AppUpdateInfo.decode(body, "scout-windows"))
        assertFailsWith<IllegalArgumentException> { AppUpdateInfo.decode("[]", "scout-linux") }

        // ownPart keeps only this platform's entry, which decodes to the same info. A missing
        // platform gets an empty entry, and a body that is not JSON gives null.
        val own = AppUpdateInfo.ownPart(body, "scout-linux")!!
        assertFalse("scout-macos" in own)
        assertEquals(info, AppUpdateInfo.decode(own, "scout-linux"))
        assertEquals("""{"platforms":{"scout-windows":{}}}""", AppUpdateInfo.ownPart(body, "scout-windows"))
        assertNull(AppUpdateInfo.ownPart("nope", "scout-linux"))
    }

    @Test
    fun `messages fall back from the exact tag to its language to English, and versions compare by segment`() {
        // Lookup ignores case and treats underscore as hyphen: "pt_BR" finds "pt-br", "pt-PT"
        // falls back to "pt", and "ja" to "en". With no messages the result is null.
        val info = AppUpdateInfo(messages = mapOf("pt-br" to "BR", "pt" to "PT", "en" to "EN"))
        assertEquals("BR", info.messageFor("pt_BR"))
        assertEquals("PT", info.messageFor("pt-PT"))
        assertEquals("EN", info.messageFor("ja"))
        assertNull(AppUpdateInfo().messageFor("en"))
        // Segments compare as numbers, so 1.10 beats 1.9, and missing segments count as zero; five
        // segments do not make a version.
        assertEquals(1, AppUpdateInfo.compareVersions("1.10", "1.9"))
        assertEquals(0, AppUpdateInfo.compareVersions("1.2", "1.2.0"))
        assertEquals(-1, AppUpdateInfo.compareVersions("1.2", "1.2.1"))
        assertFalse(AppUpdateInfo.isVersion("1.2.3.4.5"))
    }

    @Test
    fun `a required update beats a recommended one and points at the higher version`() {
        val info = AppUpdateInfo(minimumVersion = "2.4.0", latestVersion = "2.3.0", url = "u")
        // Minimum 2.4.0 outranks latest 2.3.0, so the decision is REQUIRED, names 2.4.0 and keeps
        // the url.
        assertEquals(
            AppUpdatePolicy.Decision(Kind.REQUIRED, "2.4.0", null, "u"),
            AppUpdatePolicy.decide("2.0", null, info),
        )
        // At the same version, a higher latest build recommends and a minimum build above the
        // running one requires. Without a running build the build rules give NONE, and a running
        // version that is not a version, like "dev", also gets NONE.
        assertEquals(
            Kind.RECOMMENDED,
            AppUpdatePolicy.decide("2.4.0", 5, AppUpdateInfo(latestVersion = "2.4.0", latestBuild = 6)).kind,
        )
        assertEquals(Kind.REQUIRED, AppUpdatePolicy.decide("2.4.0", 5, AppUpdateInfo(minimumBuild = 6)).kind)
        assertEquals(Kind.NONE, AppUpdatePolicy.decide("2.4.0", null, AppUpdateInfo(minimumBuild = 6)).kind)
        assertEquals(Kind.NONE, AppUpdatePolicy.decide("dev", null, info).kind)
    }

    @Test
    fun `a check is due when never made, after six hours, or when the clock went back`() {
        val sixHours = AppUpdatePolicy.CHECK_INTERVAL_MILLIS
        // Worked: after a check at 1000, the next is due at 1000 plus six hours exactly, not a
        // millisecond earlier. A now before the last check also counts as due.
        assertTrue(AppUpdatePolicy.isStale(null, 0))
        assertFalse(AppUpdatePolicy.isStale(1_000, 1_000 + sixHours - 1))
        assertTrue(AppUpdatePolicy.isStale(1_000, 1_000 + sixHours))
        assertTrue(AppUpdatePolicy.isStale(1_000, 999))
    }
}
