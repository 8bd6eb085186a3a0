package com.bradania.scout

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.v2.runComposeUiTest
import com.bradania.scout.ui.ScoutApp
import java.io.File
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
        val model = model(desktop(family, File(dir, "config"), "BRADANIA_SCOUT_SKIP_WELCOME" to "1"))
        setContent { ScoutApp(model) }
        waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("C").fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("A").assertExists()
        onNodeWithText("Later (0)").assertExists()

        onAllNodesWithText("Later")[0].performClick()
        onNodeWithText("Kept for later").assertExists()
        onNodeWithText("Later (1)").assertExists()
        onNodeWithText("Undo").performClick()
        onNodeWithText("Kept for later").assertDoesNotExist()
    }
}
