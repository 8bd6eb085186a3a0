package com.bradania.scout.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.bradania.family.Catalogue
import com.bradania.scout.core.AppLanguage
import com.bradania.scout.core.CandidateSource
import com.bradania.scout.core.CandidateSources
import com.bradania.scout.core.DemoLibrary
import com.bradania.scout.core.DiscoveryEngineSource
import com.bradania.scout.core.DismissalLearning
import com.bradania.scout.core.FixtureCandidateSource
import com.bradania.scout.core.Handoff
import com.bradania.scout.core.LibraryIndex
import com.bradania.scout.core.ScoutRecord
import com.bradania.scout.core.ScoutState
import com.bradania.scout.core.ScoutStore
import com.bradania.scout.core.ScoutTelemetry
import com.bradania.scout.core.SurveyAnswer
import com.bradania.scout.core.SurveyRule
import com.bradania.scout.core.Texts
import com.bradania.scout.core.Triage
import java.io.File
import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Everything the home screen needs, as observable state plus the actions that
 * change it.
 */
class ScoutModel(
    val platform: Platform,
    liveSource: CandidateSource? = null,
    private val readerCatalogues: suspend () -> List<Catalogue> = catalogueReader(platform),
    private val now: () -> Instant = { Instant.now() },
    private val zone: () -> ZoneId = { ZoneId.systemDefault() },
    private val background: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
    checkUpdates: Boolean = true,
    /** Where saves run. */
    private val saving: CoroutineDispatcher = Dispatchers.IO,
    /** Where [launch]ed actions run. Main in the app. */
    private val actions: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate),
) {
    val settings = Settings(platform.prefs)

    /** No update checks in demo launches. */
    val updates = AppUpdateModel.of(platform, checkUpdates && !platform.launch.demo)

    /** The UI's texts, following the platform's languages; [languagesChanged] picks up a change. */
    var texts by mutableStateOf(Texts.forLanguages(platform.languages))
        private set

    /** The sample library is on screen by choice (always in a demo launch). */
    var inSampleMode by mutableStateOf(false)
        private set

    private val isDemo = platform.launch.demo

    private fun isOwnLibrary(): Boolean = !inSampleMode

    val telemetry = ScoutTelemetry(
        sink = platform.telemetrySink,
        appId = platform.telemetryDeckAppId,
        isRelease = platform.isRelease,
        sendingEnabled = platform.isRelease || platform.observabilityDebug,
        user = { settings.analyticsId },
    )

    /** Whether the survey is on screen. */
    var showsSurvey by mutableStateOf(false)
        private set

    var phase by mutableStateOf(Phase.LOADING)
        private set

    var state by mutableStateOf(ScoutState())
        private set

    /** Seed id → title, for the "why" lines. */
    var seedTitles by mutableStateOf<Map<String, String>>(emptyMap())
        private set

    /** The library as of the last refresh, for handoff. */
    private var library = LibraryIndex.EMPTY

    var showsLater by mutableStateOf(false)
    var showsAbout by mutableStateOf(false)

    /** Set when a handoff had nowhere to go; the sheet explains. */
    var missingHandoff by mutableStateOf<ScoutRecord?>(null)

    /** Shown until the welcome has been seen, unless the launch skips it. */
    var showsWelcome by mutableStateOf(!settings.welcomeSeen && !platform.launch.skipWelcome)
        private set

    /** Mirrors the saved usage-sharing choice. */
    var shareUsage by mutableStateOf(settings.shareUsage)
        private set

    fun isSharingAllowed(): Boolean =
        ScoutTelemetry.sharingAllowed(
            platform.isRelease || platform.observabilityDebug,
            settings.shareUsage,
            settings.welcomeSeen,
        )

    fun applySharing() {
        val allowed = isSharingAllowed()
        telemetry.apply(allowed)
        // A failing crash reporter must not take the rest down.
        runCatching { platform.crashReporting?.apply(allowed) }
    }

    fun changeShareUsage(on: Boolean) {
        // The setting is written first, for the same reason as in finishWelcome.
        settings.shareUsage = on
        shareUsage = on
        applySharing()
    }

    /** Re-reads the platform's languages and switches texts when they changed. */
    fun languagesChanged() {
        val next = Texts.forLanguages(platform.languages)
        // Texts are replaced only on a real change, which avoids needless recomposition.
        if (next.language != texts.language || next.locale != texts.locale) texts = next
    }

    fun finishWelcome(shareUsage: Boolean) {
        // Settings are written before applySharing, because isSharingAllowed reads welcomeSeen and
        // shareUsage from settings, not from this model.
        settings.shareUsage = shareUsage
        this.shareUsage = shareUsage
        settings.welcomeSeen = true
        // The decision arrives with the screen that asked for it.
        applySharing()
        showsWelcome = false
    }

    /** Record the answer, if any, and hide the ask. */
    fun answerSurvey(answer: SurveyAnswer?) {
        settings.surveyAsked = true
        answer?.let { telemetry.surveyAnswered(it) }
        showsSurvey = false
    }

    /** See [SurveyRule]: this looks at counts and never at the sort itself. */
    private fun updateSurvey(now: Instant) {
        showsSurvey = SurveyRule.shouldAsk(settings.firstLaunchAt, state.sortCount, settings.surveyAsked, now)
    }

    enum class Phase { LOADING, NO_CATALOGUE, NO_IDENTIFIERS, READY }

    private var store = ScoutStore(File(platform.appFolder, STATE_FILE), platform.familyFiles)
    private val liveSource = liveSource ?: CandidateSources.make(platform.launch.fixture) {
        DiscoveryEngineSource.make(
            folder = platform.appFolder,
            apiKey = { updates.openAlexKey },
            networkPath = platform::networkPath,
        )
    }
    private val source: CandidateSource
        get() = if (inSampleMode) FixtureCandidateSource(now = now) else liveSource

    private var refreshing = false

    /** A forced refresh was requested while another was running. */
    private var pendingForce = false

    /** Any request that arrived while a refresh was running, forced or not; it runs once more at the end. */
    private var pendingAsked = false

    private var sceneApplied = false

    init {
        // Registration comes before the mode is loaded. The store built above is replaced by
        // switchMode here.
        settings.register(now())
        switchMode(isDemo || settings.sampleMode)
    }

    fun launch(work: suspend ScoutModel.() -> Unit): Job =
        actions.launch { work() }

    private fun switchMode(sample: Boolean) {
        inSampleMode = sample
        // Sample and demo stores get no family files and their own state file, so the reader's own
        // state file is never overwritten.
        store = if (sample) {
            ScoutStore(File(platform.appFolder, if (isDemo) DEMO_STATE_FILE else SAMPLE_STATE_FILE), null)
        } else {
            ScoutStore(File(platform.appFolder, STATE_FILE), platform.familyFiles)
        }
        state = store.load()
    }

    /** Start reporting: apply the sharing choice and send the launch. */
    fun start() {
        applySharing()
        telemetry.launched()
    }

    /** Switch to the sample library and load its day. */
    suspend fun startSample() {
        settings.sampleMode = true
        switchMode(true)
        phase = Phase.LOADING
        telemetry.sampleStarted()
        refresh(force = true)
    }

    suspend fun endSample() {
        // In a demo this does nothing, and the refresh stays on the demo library.
        leaveSample()
        phase = Phase.LOADING
        refresh(force = true)
    }

    private fun isSourceDue(now: Instant): Boolean {
        val last = state.lastRefreshAt ?: return true
        val elapsed = now.toEpochMilli() - last.toEpochMilli()
        // A refresh is due after six hours (21,600,000 ms) or on a new calendar day in the current
        // zone. For example, 23:00 to 01:00 is only two hours, but it is a new day, so it is due.
        return elapsed >= REFRESH_INTERVAL_MILLIS ||
            ScoutState.dayKey(last, zone()) != ScoutState.dayKey(now, zone())
    }

    /**
     * Load, refresh the source when due, and pick today's papers.
     *
     * Asking again while a refresh is running is not ignored: the request is remembered and the
     * running refresh makes one more pass at the end.
     */
    suspend fun refresh(force: Boolean = false) {
        // A request during a running refresh only sets flags and returns. The running refresh sees
        // them and makes one more pass, so calls never overlap and none is lost.
        if (refreshing) {
            pendingForce = pendingForce || force
            pendingAsked = true
            return
        }
        refreshing = true
        var again = force
        try {
            // Both flags are cleared before each pass, so only requests made during that pass
            // cause another one. A forced request keeps its force even if a plain request arrives
            // in the same pass.
            do {
                pendingForce = false
                pendingAsked = false
                refreshOnce(again)
                again = pendingForce
            } while (pendingAsked)
        } finally {
            // This runs even when a pass throws or is cancelled, so a later call can start a
            // refresh again.
            refreshing = false
        }
    }

    private suspend fun refreshOnce(force: Boolean) {
        val now = now()
        val readers = when {
            isDemo -> emptyList()
            else -> runCatching { readerCatalogues() }.getOrElse {
                // Cancellation is rethrown so it is not mistaken for a reader with no catalogues.
                if (it is CancellationException) throw it
                emptyList()
            }
        }
        // The reader's own catalogues end a chosen sample.
        if (canEndSample && readers.isNotEmpty()) leaveSample()
        val catalogues = if (inSampleMode) listOf(DemoLibrary.catalogue(now)) else readers
        val (seeds, titles, loadedLibrary) = withContext(Dispatchers.Default) {
            loadSeeds(catalogues, now)
        }
        library = loadedLibrary
        seedTitles = titles

        // Nothing to read: say so before anything else.
        if (catalogues.isEmpty()) {
            phase = Phase.NO_CATALOGUE
            return
        }
        if (seeds.none { it.lookupDoi != null }) {
            phase = Phase.NO_IDENTIFIERS
            return
        }

        // When the fetch is skipped, today is still picked from the records already stored.
        if (force || isSourceDue(now)) {
            val found = runCatching { source.candidates(seeds) }.getOrElse {
                if (it is CancellationException) throw it
                null
            }
            // A failed fetch keeps what we have.
            if (found != null) state = state.merge(found, now)
        }

        // Dismissal learning is built from the records as they stand after the merge.
        val (next, keys) = state.pickToday(now, zone(), DismissalLearning(state.records))
        state = next
        // The scene is applied before saving, so a demo scene's sorts are written with the day.
        applyScene(now)
        translateTitles()
        phase = Phase.READY
        save()
        updateSurvey(now)
        reportTodayShown(keys.size, ScoutState.dayKey(now, zone()))
        rescheduleNotice()
    }

    /** "Today, shown" — sent once per day. */
    private fun reportTodayShown(count: Int, day: String) {
        // This is sent at most once per stored day key, and never for the sample or an empty day.
        // The day is stored before sending.
        if (!isOwnLibrary() || count <= 0 || settings.todayShownDay == day) return
        settings.todayShownDay = day
        telemetry.todayShown(count)
    }

    /** Translates the titles on screen that have no translation for the current language yet. */
    private suspend fun translateTitles() {
        val translator = platform.titleTranslator ?: return
        // Only titles with no translation in the current language are sent. A failed call yields
        // nothing and the titles are asked for again on the next refresh.
        val wanted = (todayRecords + laterRecords)
            .filter { translatedTitle(it) == null }
            .associate { it.id to it.candidate.title }
        if (wanted.isEmpty()) return
        val out = runCatching { translator.translate(wanted, targetLanguage).orEmpty() }.getOrElse {
            if (it is CancellationException) throw it
            emptyMap()
        }
        if (out.isNotEmpty()) {
            state = state.copy(translations = state.translations + out.mapKeys { translationKey(it.key) })
        }
    }

    private suspend fun save() {
        // The state, library, time and store are captured before leaving this thread. A later sort
        // or mode switch cannot change what this save writes or where it goes.
        val snapshot = state
        val index = library
        val at = now()
        val target = store
        withContext(saving) { target.save(snapshot, index, at) }
    }

    suspend fun sort(record: ScoutRecord, triage: Triage) {
        state = state.sort(record.id, triage, now())
        if (isOwnLibrary()) telemetry.triaged(triage)
        didSort()
    }

    /** Undo a sort: the paper goes back to the untouched pile. */
    suspend fun unsort(record: ScoutRecord) {
        state = state.unsort(record.id)
        didSort()
    }

    /** Hand the paper to the reader; when that is not possible, keep it for later and say why. */
    suspend fun read(record: ScoutRecord) {
        val plan = Handoff.plan(record.candidate, library, platform::canOpen)
        if (isOwnLibrary()) telemetry.readTapped(plan.isInLibrary)

        val url = plan.url
        // An exception while opening counts as not opened, so the paper falls through to Later.
        val opened = url != null && runCatching { platform.openReader(url) }.getOrDefault(false)
        if (opened) {
            sort(record, Triage.READ)
            return
        }

        // Nowhere to go: keep it for later and explain.
        if (isOwnLibrary()) telemetry.handoffMissing()
        state = state.sort(record.id, Triage.LATER, now())
        didSort()
        // This is read after the LATER sort, so the sheet shows the updated record.
        missingHandoff = state.record(record.id)
    }

    // After any sort: save, then ask for notifications once and reschedule the morning notice.
    private suspend fun didSort() {
        save()
        updateSurvey(now())
        if (!isOwnLibrary()) return
        val notices = platform.notices ?: return
        // The flag is set before asking, so a failing or dismissed prompt is never asked again.
        if (!settings.notificationsAsked) {
            settings.notificationsAsked = true
            runCatching { notices.askPermission() }
        }
        rescheduleNotice()
    }

    /** Rescheduling runs on the background scope. */
    private fun rescheduleNotice() {
        if (!isOwnLibrary()) return
        val notices = platform.notices ?: return
        // These values are read here, on the calling thread, and only the copies go to the
        // background job.
        val pending = state.hasUnshownPapers
        val folder = platform.familyFiles
        val current = now()
        val zone = zone()
        background.launch {
            scheduleNotice(pending, notices, folder, current, zone)
        }
    }

    /** Demo launches can open on a prepared scene, applied once. */
    private fun applyScene(now: Instant) {
        val scene = platform.launch.scene
        // The scene applies once per model, so refreshes later in the day do not sort again.
        if (!isDemo || sceneApplied || scene == null) return
        sceneApplied = true
        val today = todayRecords

        fun sort(index: Int, triage: Triage, minutesAgo: Long) {
            today.getOrNull(index)?.let {
                // The staggered times keep the scene's sorts in order. In DONE they are 3, 2 and 1
                // minutes before now.
                state = state.sort(it.id, triage, now.minusSeconds(minutesAgo * 60))
            }
        }

        when (scene) {
            StoreScene.TODAY -> Unit
            StoreScene.SORTED -> {
                sort(0, Triage.READ, 2L)
                sort(1, Triage.LATER, 1L)
            }
            StoreScene.DONE -> {
                sort(0, Triage.READ, 3L)
                sort(1, Triage.LATER, 2L)
                sort(2, Triage.DISMISSED, 1L)
            }
            StoreScene.LATER -> {
                val shown = today.map { it.id }.toSet()
                // Everything not on today's list goes to Later, one day apart.
                state.records.filter { it.id !in shown }.forEachIndexed { offset, record ->
                    state = state.sort(record.id, Triage.LATER, now.minusSeconds((offset + 1) * 86_400L))
                }
                showsLater = true
            }
            StoreScene.ABOUT -> showsAbout = true
        }
    }

    fun closeSheets() {
        showsLater = false
        showsAbout = false
        missingHandoff = null
    }

    /** Close the current bottom sheet first when the window's Escape key is handled. */
    fun closeTopSheet(): Boolean {
        // Sheets close one at a time, innermost first. False tells the caller that Escape was not
        // used here.
        return when {
            missingHandoff != null -> {
                missingHandoff = null
                true
            }
            showsLater -> {
                showsLater = false
                true
            }
            showsAbout -> {
                showsAbout = false
                true
            }
            else -> false
        }
    }

    // --- Derived views -----------------

    val todayRecords: List<ScoutRecord>
        get() = state.today?.keys?.mapNotNull { state.record(it) } ?: emptyList()

    val laterRecords: List<ScoutRecord>
        get() = state.laterRecords

    private val targetLanguage: String
        get() = texts.language.id

    // Translations are stored per language, e.g. "en|" plus the record id, so switching language
    // asks again instead of reusing another language's title.
    private fun translationKey(key: String): String = "$targetLanguage|$key"

    fun translatedTitle(record: ScoutRecord): String? =
        state.translations[translationKey(record.id)]

    /** Whether today's papers have all been sorted. */
    fun isTodayDone(): Boolean = state.isTodayDone

    /** A sample day is on screen, whether by source or by choice. */
    val isSample: Boolean get() = inSampleMode || liveSource.isSample

    val showsSampleNote: Boolean
        get() = isSample && platform.launch.scene == null

    /** Only a chosen sample can be ended; a demo stays in it. */
    val canEndSample: Boolean get() = inSampleMode && !isDemo

    /**
     * The "why" line: which of the reader's own papers this one cites, by name.
     */
    fun why(record: ScoutRecord): String? {
        // Cited seeds with no known title are skipped. At most two names are shown.
        val names = record.candidate.cites.mapNotNull { seedTitles[it.seed] }.take(2)
        return when (names.size) {
            0 -> null
            1 -> texts.whyOne(names[0])
            else -> texts.whyTwo(names[0], names[1])
        }
    }

    /** Authors, year, venue; skips what we do not have rather than printing a hole. */
    fun byline(record: ScoutRecord): String {
        val c = record.candidate
        val parts = mutableListOf<String>()
        // Two authors are named. Three or more show only the first, through texts.authorsMany.
        when (c.authors.size) {
            0 -> Unit
            1 -> parts += c.authors[0]
            2 -> parts += texts.authorsTwo(c.authors[0], c.authors[1])
            else -> parts += texts.authorsMany(c.authors[0])
        }
        c.year?.let { parts += it.toString() }
        // An empty venue is skipped like a missing one, so the line never has a doubled separator.
        c.venue?.takeIf { it.isNotEmpty() }?.let { parts += it }
        return parts.joinToString(" · ")
    }

    fun dayLine(): String {
        val today = now().atZone(zone()).toLocalDate()
        return platform.formatDay(today, texts.locale)
    }

    /** Leaves a chosen sample, dropping its saved state. */
    private fun leaveSample() {
        if (!canEndSample) return
        // Since canEndSample requires inSampleMode, the file deleted here is the sample state
        // file. A deletion failure is ignored.
        runCatching { store.stateFile.delete() }
        settings.sampleMode = false
        switchMode(false)
    }

    companion object {
        const val REFRESH_INTERVAL_MILLIS = 6L * 60L * 60L * 1_000L
        const val STATE_FILE = "state.json"
        const val SAMPLE_STATE_FILE = "state-sample.json"
        const val DEMO_STATE_FILE = "state-demo.json"

        /** Wipes the app folder and settings when the launch asks for a reset. */
        fun resetIfAsked(platform: Platform) {
            if (!platform.launch.reset) return
            // Run this before building a model, since the model reads settings and state files
            // when it is created.
            platform.appFolder.deleteRecursively()
            Settings(platform.prefs).clear()
        }

        /** The UI language for a platform, without building a whole model. */
        fun language(platform: Platform): AppLanguage =
            Texts.forLanguages(platform.languages).language
    }
}
