/*
 * Starts the desktop app. Before any window opens, it builds the platform, runs the reset check,
 * gives the crash scrubber the home folder and user name, starts the model, and writes the app
 * marker outside demo mode. The window shows ScoutApp and sends Escape to the model. Once focused,
 * it watches the family folder and folds that folder's change events into delayed refreshes
 * through the shared pending job.
 */
package com.bradania.scout.desktop

import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import androidx.compose.ui.window.Window
import com.bradania.scout.core.AppMarker
import com.bradania.scout.core.CrashScrubber
import com.bradania.scout.sentry.SentryScrubber
import com.bradania.scout.ui.ScoutApp
import com.bradania.scout.ui.ScoutModel
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal val os = System.getProperty("os.name").lowercase()

internal val home = File(System.getProperty("user.home"))

/**
 * The delayed refresh that has not yet run. A newer folder event cancels it and takes its place.
 */
private var pending: Job? = null

fun main() {
    val platform = DesktopPlatform()
    // Called before the model is constructed.
    ScoutModel.resetIfAsked(platform)
    SentryScrubber.environment =
        CrashScrubber.Environment.of(System.getProperty("user.home"), System.getProperty("user.name"))
    val model = ScoutModel(platform)
    model.start()
    if (!platform.launch.demo) AppMarker.write(platform.familyFolder, platform.client.version)

    application {
        Window(
            onCloseRequest = ::exitApplication,
            title = "Bradania Scout",
            state = rememberWindowState(width = 560.dp, height = 860.dp),
            // At the window, Escape closes the top sheet wherever the keyboard focus is, or when it is nowhere.
            onPreviewKeyEvent = { it.type == KeyEventType.KeyDown && it.key == Key.Escape && model.closeTopSheet() },
        ) {
            val focused = LocalWindowInfo.current.isWindowFocused
            val watch = remember { mutableStateOf<AutoCloseable?>(null) }
            // The folder watch starts the first time the window gains focus.
            LaunchedEffect(focused) {
                // The null check keeps later focus changes from opening a second watch.
                if (focused && watch.value == null) {
                    watch.value = platform.watchFamily { familyChanged(model) }
                }
            }
            // Closes the watch when the window leaves composition. If the window never gained
            // focus, there is nothing to close.
            DisposableEffect(Unit) { onDispose { watch.value?.close() } }

            ScoutApp(model)
        }
    }
}

/**
 * The family folder changed under the open window. A burst of events within
 * 500 ms becomes one refresh.
 */
private fun familyChanged(model: ScoutModel) {
    // The lock stops two event threads from both cancelling the same old job and each launching a
    // refresh.
    synchronized(::pending) {
        pending?.cancel()
        // The refresh runs on the Main dispatcher. For example, events at 0, 200 and 450 ms cancel
        // two jobs and give one refresh at 950 ms.
        pending = CoroutineScope(Dispatchers.Main).launch {
            delay(500)
            model.refresh()
        }
    }
}
