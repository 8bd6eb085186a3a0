/*
 * Checks that SentryScrubber, given an environment made from a home folder and a user name,
 * rewrites a crash event's message and extras and drops the event's user.
 */
package com.bradania.scout

import com.bradania.scout.core.CrashScrubber
import com.bradania.scout.sentry.SentryScrubber
import io.sentry.SentryEvent
import io.sentry.protocol.Message
import io.sentry.protocol.User
import kotlin.test.assertEquals
import kotlin.test.assertNull
import org.junit.jupiter.api.Test

class CrashScrubbingTest {
    @Test
    fun `an event loses paths, e-mail addresses and the user's name before it leaves`() {
        val event = SentryEvent().apply {
            message = Message().apply {
                formatted = "alice could not open /home/alice/Papers/Notes on Grants.pdf, mail alice@example.org"
            }
            user = User().apply { email = "alice@example.org" }
            setExtra("paperTitle", "Secret")
            setExtra("count", "for alice")
        }
        // The environment is a setting held on the SentryScrubber object, and it must be in place
        // before scrub runs.
        SentryScrubber.environment = CrashScrubber.Environment.of("/home/alice", "alice")
        SentryScrubber.scrub(event)
        // The home-folder path up to its extension becomes <path>, keeping .pdf. The user name
        // becomes <user> and the e-mail address becomes <email>.
        assertEquals("<user> could not open <path>.pdf, mail <email>", event.message!!.formatted)
        assertNull(event.user)
        // The paperTitle extra is removed entirely, while count is kept with only the name inside
        // it replaced.
        assertNull(event.getExtra("paperTitle"))
        assertEquals("for <user>", event.getExtra("count"))
    }
}
