/*
 * Checks the redactions CrashScrubber applies before crash data leaves the machine. Free text
 * loses paths, URL credentials and query parts, email addresses, DOIs, document names and keys. An
 * Environment built from the home folder and account name supplies the user name that
 * redactExceptionText masks, and frame paths are normalized so they read the same for every user.
 */
package com.bradania.scout.core

import kotlin.test.assertEquals
import kotlin.test.assertNull
import org.junit.jupiter.api.Test

class CrashScrubberTest {
    private val ann = CrashScrubber.Environment.of("/Users/ann", "ann")

    @Test
    fun `free text keeps no paths, addresses, identifiers, keys or document names`() {
        // Paths, even ones with spaces, become <path> but keep their extension. A URL keeps its
        // scheme and host and loses its user part and everything after the host.
        assertEquals(
            "open <path>.pdf failed; <path>, code=5 at https://api.example/<redacted>",
            CrashScrubber.redactText(
                "open /Users/ann/My Papers/Draft v2.pdf failed; /tmp/cache dir, " +
                    "code=5 at https://u:p@api.example/works?q=1",
            ),
        )
        assertEquals(
            "mail <email> about <doi> and see <file>.docx",
            CrashScrubber.redactText("mail ann.lee@uni.example about 10.1234/abc.5 and see Final.docx"),
        )
        assertEquals(
            "Bearer <key> and <key> and x-api-key: <key>",
            CrashScrubber.redactKeys("Bearer abcdefgh12345 and sk-abcdefghijklmnop1234 and x-api-key: 12345678abcd"),
        )
        // A long dashed word without a key prefix stays as it is.
        assertEquals("task-runner-abcdefghijklmnopqrs", CrashScrubber.redactKeys("task-runner-abcdefghijklmnopqrs"))
        // The user name matches "Ann" regardless of case but only as a whole word, so "announced"
        // survives; quoted text becomes <redacted>.
        assertEquals(
            "<user> announced \"<redacted>\"",
            CrashScrubber.redactExceptionText("Ann announced \"My Notes\"", ann),
        )
    }

    @Test
    fun `the user's name comes from the home folder unless it is too short or too common`() {
        // The name comes from the home folder's last part when usable. For /root it falls back to
        // the account name, and with "al" and "me" both rejected the result is null.
        assertEquals("ann", ann.userName)
        assertEquals("bobby", CrashScrubber.Environment.of("/root", "bobby").userName)
        assertNull(CrashScrubber.Environment.of("/home/al", "me").userName)
    }

    @Test
    fun `frame paths are made the same across installs and users`() {
        assertEquals("~/src/a.kt", CrashScrubber.redactFramePath("/home/ann/src/a.kt"))
        assertEquals(
            "<container>/Library/x",
            CrashScrubber.redactFramePath("/Users/ann/Library/Containers/com.x/Data/Library/x"),
        )
        assertEquals("C:\\Users\\<user>\\x.exe", CrashScrubber.redactFramePath("C:\\Users\\bob\\x.exe"))
        assertEquals("lib/a.kt", CrashScrubber.redactFramePath("lib/a.kt"))
        // hostOnly keeps scheme, host and port; a URL without a host gives null.
        assertEquals("https://api.example:8443", CrashScrubber.hostOnly("https://api.example:8443/p?q"))
        assertNull(CrashScrubber.hostOnly("mailto:a@b.example"))
        // redactValue descends into maps and arrays, returns arrays as lists, and leaves
        // non-strings as they are.
        assertEquals(
            mapOf("k" to listOf("<email>", 3)),
            CrashScrubber.redactValue(mapOf("k" to arrayOf<Any>("a@b.example", 3))),
        )
    }
}
