/*
 * Drives ScoutModel through its start-up paths on desktop platforms built over a temporary family
 * folder and config folder. It covers the welcome and the sharing consent, the phases before a
 * catalogue is usable, sample mode, survey timing, the reset flag, and the demo and fixture flags.
 * Each test builds a model with model() and moves it along with refresh, sort and the ui helper
 * functions. A second model built over the same platform stands for a new start, which reads
 * whatever the first model persisted. Environment flags reach the platform as extra pairs passed
 * to desktop().
 */
package com.bradania.scout

import com.bradania.scout.core.SurveyAnswer
import com.bradania.scout.core.Triage
import com.bradania.scout.ui.ScoutModel
import com.bradania.scout.ui.ScoutModel.Phase
import com.bradania.scout.ui.Settings
import com.bradania.scout.ui.endReadySample
import com.bradania.scout.ui.startNoCatalogueSample
import com.bradania.scout.ui.welcomeRefresh
import java.io.File
import java.time.Duration
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class StartTest {
    @TempDir
    lateinit var dir: File

    /**
     * The family folder is made lazily so it sits inside the per-test TempDir; the config folder
     * is only named here, not created.
     */
    private val family by lazy { File(dir, "family").apply { mkdirs() } }
    private val config by lazy { File(dir, "config") }

    @Test
    fun `the welcome asks once, and sharing needs its choice and the switch`() = runBlocking {
        // The debug flag is what lets this development build share at all; the last assertion runs
        // the same choice without it.
        val platform = desktop(family, config, "BRADANIA_SCOUT_OBSERVABILITY_DEBUG" to "1")
        val model = model(platform)
        assertTrue(model.showsWelcome)
        assertFalse(model.isSharingAllowed())
        model.finishWelcome(shareUsage = true)
        welcomeRefresh(model)
        assertFalse(model.showsWelcome)
        assertTrue(model.isSharingAllowed())
        model.changeShareUsage(false)
        assertFalse(model.isSharingAllowed())
        // A fresh model on the same platform stands for a restart: the finished welcome was
        // persisted, so it is not shown again.
        assertFalse(model(platform).showsWelcome)
        // Without the debug flag a development build never shares, even with the choice and the switch on.
        model.changeShareUsage(true)
        assertFalse(model(desktop(family, config)).isSharingAllowed())
    }

    @Test
    fun `no catalogue, then no identifiers`() = runBlocking {
        val model = model(desktop(family, config))
        // An empty family folder leaves the model in NO_CATALOGUE; a catalogue whose only paper
        // has a null DOI moves it to NO_IDENTIFIERS instead.
        model.refresh()
        assertEquals(Phase.NO_CATALOGUE, model.phase)
        family.resolve("library-mendeley.json").writeText(catalogue("mendeley", null))
        model.refresh()
        assertEquals(Phase.NO_IDENTIFIERS, model.phase)
    }

    @Test
    fun `the sample starts from no catalogue, ends by choice or when a reader's catalogue appears`() = runBlocking {
        val platform = desktop(family, config)
        val model = model(platform)
        model.refresh()
        // Sample mode is kept as SAMPLE_STATE_FILE in the app folder, which is why a second model
        // over the same platform also starts in sample mode.
        startNoCatalogueSample(model)
        assertEquals(Phase.READY, model.phase)
        assertTrue(model.showsSampleNote && model.canEndSample)
        assertEquals(3, model.todayRecords.size)
        assertTrue(File(platform.appFolder, ScoutModel.SAMPLE_STATE_FILE).isFile)
        assertTrue(model(platform).inSampleMode)

        // Ending the sample by choice deletes the state file and returns to NO_CATALOGUE, since
        // the family folder still has no catalogue.
        endReadySample(model)
        assertEquals(Phase.NO_CATALOGUE, model.phase)
        assertFalse(model.inSampleMode || File(platform.appFolder, ScoutModel.SAMPLE_STATE_FILE).exists())

        startNoCatalogueSample(model)
        // A catalogue with a DOI appearing while the sample runs ends sample mode on the next
        // refresh without a choice. Today then shows the first three of the four default titles,
        // which come in score order 4.0, 3.0, 2.0.
        family.resolve("library-zotero.json").writeText(catalogue("zotero", "10.1000/a"))
        model.refresh()
        assertFalse(model.inSampleMode)
        assertEquals(listOf("A", "B", "C"), model.todayRecords.map { it.candidate.title })
    }

    @Test
    fun `the survey asks after five sorts and two weeks, once`() = runBlocking {
        family.resolve("library-zotero.json").writeText(catalogue("zotero", "10.1000/a"))
        val platform = desktop(family, config)
        var now = NOW
        // The clock is a var read through the lambda, so moving now forward changes what the model
        // sees without rebuilding it.
        val model = model(platform, CitingSource("A", "B", "C", "D", "E", "F"), at = { now })
        model.refresh()
        // Sorts made before the fourteen days still count. The dismissals here plus two LATER
        // sorts reach five, so the survey shows on the second LATER sort and not the first.
        now += Duration.ofDays(13)
        model.todayRecords.forEach { model.sort(it, Triage.DISMISSED) }
        now += Duration.ofDays(1)
        model.refresh()
        model.sort(model.todayRecords[0], Triage.LATER)
        assertFalse(model.showsSurvey)
        model.sort(model.todayRecords[1], Triage.LATER)
        assertTrue(model.showsSurvey)
        // Answering marks the survey done, so a further sort never brings it back.
        model.answerSurvey(SurveyAnswer.SOMEWHAT_DISAPPOINTED)
        assertFalse(model.showsSurvey)
        model.sort(model.todayRecords[2], Triage.LATER)
        assertFalse(model.showsSurvey)
    }

    @Test
    fun `reset wipes the app folder and the settings before the model starts`() {
        val platform = desktop(family, config)
        // finishWelcome leaves a setting and state.json stands for app-folder state; resetIfAsked
        // must remove both, and it runs on the companion before any model exists.
        model(platform).finishWelcome(true)
        File(platform.appFolder, "state.json").writeText("{}")
        // Only the platform built with the reset flag triggers the wipe; the platforms before and
        // after it lack the flag.
        ScoutModel.resetIfAsked(desktop(family, config, "BRADANIA_SCOUT_RESET" to "1"))
        assertFalse(File(platform.appFolder, "state.json").exists())
        assertTrue(model(desktop(family, config)).showsWelcome)
    }

    @Test
    fun `a demo opens on its scene and library with no update check, the fixture flag serves samples`() = runBlocking {
        family.resolve("library-zotero.json").writeText(catalogue("zotero", "10.1000/a"))
        // In demo mode with scene "done", today opens already done, on records whose DOIs begin
        // 10.5555/ rather than on the source's. No update checker is made even though checkUpdates
        // is true.
        val model = model(
            desktop(family, config, "BRADANIA_SCOUT_DEMO" to "1", "BRADANIA_SCOUT_SCENE" to "done"),
            checkUpdates = true,
        )
        model.refresh()
        assertTrue(model.isTodayDone())
        assertTrue(model.todayRecords.all { it.candidate.doi!!.startsWith("10.5555/") })
        assertFalse(model.showsSampleNote || model.canEndSample)
        assertNull(model.updates.checker)
        assertFalse(Settings(model.platform.prefs).sampleMode)

        // The fixture platform has its own config folder and no live source. It still serves
        // sample records (isSample) without entering the persisted sample mode, and its why line
        // names the catalogue's first seed.
        val fixture = model(desktop(family, File(dir, "fixture"), "BRADANIA_SCOUT_FIXTURE" to "1"), source = null)
        fixture.refresh()
        assertTrue(fixture.isSample && !fixture.inSampleMode)
        assertEquals("Cites Seed P1", fixture.why(fixture.todayRecords.first()))
    }
}
