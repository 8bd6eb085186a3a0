/*
 * Compose UI tests that drive ScoutApp on a desktop platform backed by temporary folders. The
 * first test sorts a card with Later and undoes it. The second holds the candidate fetch open,
 * changes the window's focus, then releases the fetch, showing that the first refresh survives the
 * effect restart the focus change causes.
 */
package com.bradania.scout

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.platform.WindowInfo
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.v2.runComposeUiTest
import com.bradania.scout.core.Candidate
import com.bradania.scout.core.CandidateSource
import com.bradania.scout.core.Seed
import com.bradania.scout.ui.ScoutApp
import java.io.File
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

@OptIn(ExperimentalTestApi::class)
class ScoutAppTest {
    @TempDir
    lateinit var dir: File

    @Test
    fun `today's cards show, and Later turns a card into its sorted row with Undo`() = runComposeUiTest {
        val family = File(dir, "family").apply { mkdirs() }
        family.resolve("library-zotero.json").writeText(catalogue("zotero", "10.1000/a"))
        // The cards appear without pressing Start, so with this setting the refresh begins on the
        // Home screen.
        val model = model(desktop(family, File(dir, "config"), "BRADANIA_SCOUT_SKIP_WELCOME" to "1"))
        setContent { ScoutApp(model) }
        // The refresh runs asynchronously, so the test waits for the text C before asserting
        // anything.
        waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("C").fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("A").assertExists()
        onNodeWithText("Later (0)").assertExists()

        // The match is exact, so the header's "Later (0)" is not matched. Index 0 is the first
        // card's Later button.
        onAllNodesWithText("Later")[0].performClick()
        onNodeWithText("Kept for later").assertExists()
        onNodeWithText("Later (1)").assertExists()
        // Only one card is sorted, so there is exactly one Undo to click.
        onNodeWithText("Undo").performClick()
        onNodeWithText("Kept for later").assertDoesNotExist()
    }

    @Test
    fun `the first refresh goes on when the window's focus changes while it waits`() = runComposeUiTest {
        val family = File(dir, "family").apply { mkdirs() }
        family.resolve("library-zotero.json").writeText(catalogue("zotero", "10.1000/a"))
        val asked = CompletableDeferred<Unit>()
        val release = CountDownLatch(1)
        // This source signals that it was asked, then blocks on an IO thread until the latch is
        // released.
        val source = object : CandidateSource {
            override suspend fun candidates(seeds: List<Seed>): List<Candidate> {
                asked.complete(Unit)
                // Blocks like the engine's HTTP call, which goes on when its caller is cancelled.
                withContext(Dispatchers.IO) { release.await() }
                return CitingSource("A", "B", "C").candidates(seeds)
            }
        }
        val model = model(desktop(family, File(dir, "config"), "BRADANIA_SCOUT_SKIP_WELCOME" to "1"), source)
        // Focus starts false, and changing it recomposes ScoutApp with a new key for its
        // LaunchedEffect.
        var focused by mutableStateOf(false)
        val window = object : WindowInfo {
            override val isWindowFocused get() = focused
        }
        setContent { CompositionLocalProvider(LocalWindowInfo provides window) { ScoutApp(model) } }
        // The focus is changed only once the fetch is underway, so the restart happens
        // mid-refresh.
        waitUntil(timeoutMillis = 10_000) { asked.isCompleted }

        // The focus change restarts the effect. The refresh was launched in the composition's
        // scope, so it is not cancelled.
        focused = true
        waitForIdle()
        release.countDown()
        // Cards appearing after the release show that the first refresh finished.
        waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("C").fetchSemanticsNodes().isNotEmpty() }
    }
}
