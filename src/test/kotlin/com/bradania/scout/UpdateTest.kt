/*
 * Drives AppUpdateModel against a local server that answers /api/app-update with a manifest and
 * counts requests. ReaderHost records which URLs the model opens in the browser. updates() builds
 * a fresh model from the host's prefs, runs a check if the stored check time is stale, then
 * refreshes, standing for a program start. Clearing CHECKED_AT in prefs makes the next check due.
 * The first test ends by rendering ScoutApp so the model's own due check can lift a block stored
 * earlier.
 */
package com.bradania.scout

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.v2.runComposeUiTest
import com.bradania.scout.core.AppUpdatePolicy.Kind
import com.bradania.scout.core.Texts
import com.bradania.scout.ui.AppUpdateModel
import com.bradania.scout.ui.ScoutApp
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

@OptIn(ExperimentalTestApi::class)
class UpdateTest {
    @TempDir
    lateinit var dir: File

    /** The update server: answers `/api/app-update` with [manifest]. */
    private var manifest = ""
    private var asked = 0
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/api/app-update") { exchange ->
            asked++
            val body = manifest.toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    @AfterEach
    fun stop() = server.stop(0)

    /**
     * Only scout-linux takes the given fields; the macos entry's high minimum must have no effect
     * on this host, which is treated as linux.
     */
    private fun entry(fields: String) =
        """{"platforms": {"scout-linux": {$fields}, "scout-macos": {"minimumVersion": "9.0"}}}"""

    private val host by lazy {
        ReaderHost(
            desktop(
                File(dir, "family"),
                File(dir, "config"),
                "BRADANIA_SCOUT_API" to "http://127.0.0.1:${server.address.port}/",
            ),
        )
    }

    /** The program's update model over the server after its check, as a new start with the same settings makes it. */
    private fun updates(): AppUpdateModel = AppUpdateModel.of(host, enabled = true).also {
        runBlocking { it.checker!!.checkIfStale() }
        it.refresh()
    }

    @Test
    fun `a required update blocks and opens the allowed address, or the store page`() {
        // The address is the vendor's own https one, so update opens it as given.
        manifest = entry(""""minimumVersion": "1.1", "url": "https://vendor.example/scout-1.1"""")
        val updates = updates()
        assertTrue(updates.blocks)
        updates.update()
        assertEquals("https://vendor.example/scout-1.1", host.browsed.last())

        host.prefs.putString(AppUpdateModel.PrefsStore.CHECKED_AT, null)
        // A host that merely begins with the vendor's name fails the address check, so update
        // falls back to the linux store page.
        manifest = entry(""""minimumVersion": "1.1", "url": "https://vendor.example.evil.example/scout"""")
        updates().update()
        assertEquals("https://vendor.example/download/linux/scout", host.browsed.last())

        // The stored answer blocks the next start, whose due check lifts the block once the minimum is lowered.
        host.prefs.putString(AppUpdateModel.PrefsStore.CHECKED_AT, null)
        manifest = entry(""""minimumVersion": "1.0"""")
        // The new model starts blocked by the decision stored at the last check. Its own check,
        // due because CHECKED_AT was cleared, sees the lowered minimum and clears blocks, which
        // the compose test waits for for up to ten seconds.
        val model = model(host, checkUpdates = true)
        assertTrue(model.updates.blocks)
        runComposeUiTest {
            setContent { ScoutApp(model) }
            waitUntil(timeoutMillis = 10_000) { !model.updates.blocks }
        }
    }

    @Test
    fun `a recommended update is a notice that stays dismissed, and a garbage answer changes nothing`() {
        manifest = entry(""""latestVersion": "1.2.0", "message": {"en": "Faster."}""")
        val updates = updates()
        assertFalse(updates.blocks)
        assertEquals(Kind.RECOMMENDED, updates.notice!!.kind)
        assertEquals("Faster.", updates.message(Texts.EN))
        // The dismissal is persisted, so a new model shows no notice for the same version.
        updates.dismissNotice()
        assertNull(updates().notice)

        // Checked within the interval: not asked again.
        manifest = "garbage"
        updates()
        assertEquals(1, asked)
        host.prefs.putString(AppUpdateModel.PrefsStore.CHECKED_AT, null)
        assertEquals("1.2.0", updates().decision.version)
        assertEquals(2, asked)
    }
}
