package com.bradania.scout.ui

import com.bradania.discovery.FollowUpNetworkPath
import com.bradania.scout.core.ClientInfo
import com.bradania.scout.core.FamilyFiles
import com.bradania.scout.core.MorningNotices
import com.bradania.scout.core.ReaderApp
import com.bradania.scout.core.TelemetrySink
import com.bradania.scout.core.Texts
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

/** Per-platform services the common UI calls but cannot implement itself. */
interface Platform {
    val name: String
    val client: ClientInfo
    /**
     * Default base URL shared by every implementation that does not override it. The getter is
     * evaluated on each access rather than stored.
     */
    val apiBase: String get() = "https://scout.example"

    /** Whether this is a release build. */
    val isRelease: Boolean

    /** Whether this is a sideloaded build; false by default. */
    val sideload: Boolean get() = false

    /** UI language tags, most-preferred first. */
    val languages: List<String>

    /** Key/value persistence. */
    val prefs: Prefs

    /** The app's data folder. */
    val appFolder: File

    /** The family files, or null where they are unavailable. */
    val familyFiles: FamilyFiles?

    /** Watches the family files, calling onChange when they change; null where not watchable. */
    fun watchFamily(onChange: () -> Unit): AutoCloseable? = null

    /** Whether this device can open [url]. */
    fun canOpen(url: String): Boolean

    /** Opens a URL in a reader; returns false if it could not be opened. */
    fun openReader(url: String): Boolean
    /**
     * Unlike openReader, this reports no outcome, so callers cannot tell whether the URL was
     * opened.
     */
    fun openUrl(url: String)

    /** The web page for [app]. */
    fun readerPage(app: ReaderApp): String

    /** The label for the action that opens [readerPage]. */
    fun readerPageLabel(app: ReaderApp, texts: Texts): String = texts.readerWeb(app)

    /** Opens [app] through [openReader] with its app URL. */
    fun openReaderApp(app: ReaderApp) {
        // Overriding openReader also changes this path. readerInstalled is not consulted first,
        // and openReader's Boolean is dropped, so callers get no outcome.
        openReader(app.appUrl)
    }

    /** Whether [app]'s URL can be opened on this device. */
    fun readerInstalled(app: ReaderApp): Boolean = canOpen(app.appUrl)

    /** The dispatcher for morning notices, null where unsupported. */
    val notices: MorningNotices? get() = null

    /** Telemetry transport, null by default. */
    val telemetrySink: TelemetrySink? get() = null

    /** Fatal-error transport, null by default. */
    val crashReporting: CrashReporting? get() = null

    /** TelemetryDeck app id, or null. */
    val telemetryDeckAppId: String? get() = null

    /** Whether debug observability is on; false by default. */
    val observabilityDebug: Boolean get() = false

    /** Title translator, or null where unavailable. */
    val titleTranslator: TitleTranslator? get() = null

    /** The current network path; unmetered by default. */
    suspend fun networkPath(): FollowUpNetworkPath = FollowUpNetworkPath.UNMETERED

    /** Launch-time platform parameters. */
    val launch: LaunchOptions get() = LaunchOptions.NONE

    /** Full-length localized date for [day] in [locale]. */
    fun formatDay(day: LocalDate, locale: Locale): String =
        DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL).withLocale(locale).format(day)
}
