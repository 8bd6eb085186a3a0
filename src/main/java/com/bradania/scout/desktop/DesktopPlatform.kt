package com.bradania.scout.desktop

import com.bradania.scout.core.ClientInfo
import com.bradania.scout.core.FamilyFiles
import com.bradania.scout.core.FolderFamilyFiles
import com.bradania.scout.core.MacFamilyFiles
import com.bradania.scout.core.ReaderApp
import com.bradania.scout.ui.CrashReporting
import com.bradania.scout.ui.LaunchOptions
import com.bradania.scout.ui.Platform
import com.bradania.scout.ui.Prefs
import com.bradania.scout.ui.StoreScene
import java.awt.Desktop
import java.io.File
import java.net.URI
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The desktop (macOS / Windows / Linux) [Platform].
 */
class DesktopPlatform(private val env: (String) -> String? = System::getenv) : Platform {

    override val name = "desktop"

    override val client = ClientInfo(
        ClientInfo.desktopOs(System.getProperty("os.name")),
        DesktopBuild.VERSION,
        DesktopBuild.BUILD,
        System.getProperty("os.arch") ?: "",
    )

    /** Set only when started from a jpackage launcher. */
    override val isRelease = System.getProperty("jpackage.app-path") != null

    /** Debug switches from environment variables. A packaged app must boot like an installed product:
     *  no launch flags take effect and the server override is refused, so a stray shell variable can never
     *  turn a shipped binary into a developer tool. In dev mode a flag only takes effect with a value of 1. */
    private fun flag(name: String): Boolean = !isRelease && env(name) == "1"

    /**
     * The scene variable is passed through as any value, unlike the flags, which need 1.
     */
    override val launch = if (isRelease) LaunchOptions.NONE else LaunchOptions(
        reset = flag("BRADANIA_SCOUT_RESET"),
        demo = flag("BRADANIA_SCOUT_DEMO"),
        fixture = flag("BRADANIA_SCOUT_FIXTURE"),
        skipWelcome = flag("BRADANIA_SCOUT_SKIP_WELCOME"),
        scene = StoreScene.of(env("BRADANIA_SCOUT_SCENE")),
    )

    /** Developer override for the server's address.
     *  Only honoured in dev mode: in a shipped product the address cannot be redirected at all. */
    override val apiBase: String =
        env("BRADANIA_SCOUT_API")?.trim()?.trimEnd('/')?.takeIf { !isRelease && it.startsWith("http") } ?: super.apiBase

    override val telemetryDeckAppId: String? = DesktopBuild.TELEMETRYDECK_APP_ID.ifBlank { null }
    /**
     * Goes through flag, so it is always false in a packaged app.
     */
    override val observabilityDebug = flag("BRADANIA_SCOUT_OBSERVABILITY_DEBUG")
    override val telemetrySink = DesktopTelemetryDeck(client)
    override val crashReporting: CrashReporting = DesktopCrashReporting(client, isRelease, observabilityDebug)

    /**
     * Only the default locale, read once at construction.
     */
    override val languages = listOf(Locale.getDefault().toLanguageTag())

    /** Per-user folder for the app's own settings. */
    override val appFolder: File = when {
        "mac" in os -> File(home, "Library/Application Support/com.bradania.scout")
        "win" in os -> File(env("APPDATA") ?: home.path, "Bradania Scout")
        else -> File(env("XDG_CONFIG_HOME") ?: File(home, ".config").path, "bradania-scout")
    }
    override val prefs: Prefs = FilePrefs(File(appFolder, "settings.properties"))

    /** The shared family folder; a non-blank `BRADANIA_FAMILY_DIR` overrides the default location. */
    val familyFolder: File =
        env("BRADANIA_FAMILY_DIR")?.takeIf { it.isNotBlank() }?.let(::File)
            ?: FolderFamilyFiles.location(client.os, home, env)
    private val sharedFiles = FolderFamilyFiles.of(familyFolder)

    /** On macOS, unless `BRADANIA_FAMILY_DIR` pins a folder, the shared folder is paired with the
     *  App Group folder. */
    private val macFiles: MacFamilyFiles? =
        if (client.os == "macos" && env("BRADANIA_FAMILY_DIR").isNullOrBlank())
            MacFamilyFiles(sharedFiles, FolderFamilyFiles.of(MacFamilyFiles.appGroupFolder(home)))
        else null

    /**
     * When macFiles is set, it already wraps sharedFiles.
     */
    override val familyFiles: FamilyFiles =
        macFiles ?: sharedFiles

    override fun watchFamily(onChange: () -> Unit): AutoCloseable? {
        // Watch both: the writer might be either one (see [macFiles]).
        val folders = listOfNotNull(
            sharedFiles.dir,
            macFiles?.appGroup?.dir?.takeIf(File::isDirectory),
        )
        // A folder that cannot be watched is skipped rather than failing the whole call.
        val watches = folders.mapNotNull { dir -> runCatching { FamilyWatch(dir, onChange) }.getOrNull() }
        // Null means no folder could be watched. Closing ignores each watch's error so the rest
        // still close.
        return if (watches.isEmpty()) null else AutoCloseable { watches.forEach { runCatching { it.close() } } }
    }

    /**
     * An unrecognised URL is false. A known app counts if either folder holds its file.
     */
    override fun canOpen(url: String): Boolean =
        ReaderApp.ofUrl(url)?.let { app ->
            familyFolder.resolve("app-${app.id}.json").isFile || macFiles?.appGroupHas(app.id) == true
        } ?: false

    /**
     * On macOS and Linux, success means exit code 0 within 10 seconds. Elsewhere it means browse
     * did not throw.
     */
    override fun openReader(url: String): Boolean = when {
        "mac" in os -> run("open", url)
        // xdg-open hands the URL to whichever handler is registered for it.
        "linux" in os -> run("xdg-open", url)
        else -> runCatching { Desktop.getDesktop().browse(URI(url)) }.isSuccess
    }

    override fun openUrl(url: String) {
        // Linux: try xdg-open first, then fall back to java.awt.Desktop.
        if ("linux" in os && runCatching {
                // Only a failure to start xdg-open falls back to java.awt.Desktop; its exit status
                // is never checked.
                ProcessBuilder("xdg-open", url).redirectErrorStream(true).start()
            }.isSuccess) return
        runCatching { Desktop.getDesktop().browse(URI(url)) }
    }

    override fun readerPage(app: ReaderApp): String = app.downloadUrl(system)

    /** The system name used in reader download links. */
    private val system: String
        get() = when (client.os) {
            "macos" -> "mac"
            "windows" -> "windows"
            else -> "linux"
        }

    override fun formatDay(day: LocalDate, locale: Locale): String =
        // Localized month, weekday and day; falls back to the shared format if the pattern is unavailable.
        runCatching { DateTimeFormatter.ofLocalizedPattern("MMMMEEEEd").withLocale(locale).format(day) }
            .getOrElse { super.formatDay(day, locale) }

    private fun run(vararg command: String): Boolean = runCatching {
        // Merging stderr into stdout means closing the one input stream covers both outputs.
        val process = ProcessBuilder(*command).redirectErrorStream(true).start()
        // Nothing is read from the output; closing it keeps a verbose handler from blocking on a full pipe.
        process.inputStream.close()
        // The timeout check runs first, so exitValue is only read once the process has exited. A
        // command still running after 10 seconds counts as failure and is left running.
        process.waitFor(10, TimeUnit.SECONDS) && process.exitValue() == 0
    }.getOrDefault(false)
}
