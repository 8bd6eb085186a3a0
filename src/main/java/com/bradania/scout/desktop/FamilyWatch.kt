package com.bradania.scout.desktop

import java.io.File
import java.nio.file.ClosedWatchServiceException
import java.nio.file.FileSystems
import java.nio.file.Path
import java.nio.file.StandardWatchEventKinds

/**
 * Watches the family library directory on a daemon thread. Any created,
 * modified or deleted `library-*.json` file, or an overflow of events,
 * triggers `onChange`; failures in `onChange` are ignored.
 */
class FamilyWatch(
    dir: File,
    private val onChange: () -> Unit,
) : AutoCloseable {
    private val service = FileSystems.getDefault().newWatchService()
    private val thread: Thread

    init {
        try {
            dir.toPath().register(
                service,
                StandardWatchEventKinds.ENTRY_CREATE,
                StandardWatchEventKinds.ENTRY_MODIFY,
                StandardWatchEventKinds.ENTRY_DELETE,
            )
        } catch (e: Exception) {
            // The constructor throws here, so no caller can close() the service; close it now.
            service.close()
            throw e
        }
        thread = Thread({
            try {
                while (true) {
                    val key = service.take()
                    val names = key.pollEvents().map { event ->
                        if (event.kind() == StandardWatchEventKinds.OVERFLOW) {
                            null
                        } else {
                            (event.context() as? Path)?.fileName?.toString()
                        }
                    }
                    // Reset before onChange so events during the callback wait for the next
                    // take(); an unreset key stops reporting.
                    key.reset()
                    // A null name means lost events, so refresh anyway.
                    val shouldRefresh = names.any { it == null || (it.startsWith("library-") && it.endsWith(".json")) }
                    if (shouldRefresh) {
                        // A throwing onChange must not end the watch loop.
                        runCatching(onChange)
                    }
                }
            } catch (e: InterruptedException) {
                // The watch ends when interrupted or closed.
            } catch (e: ClosedWatchServiceException) {
            }
        }, "bradania-scout-family-watch").apply {
            isDaemon = true
            start()
        }
    }

    override fun close() {
        runCatching { service.close() }
        // Closing the service ends a blocked take(); the interrupt also stops the loop.
        thread.interrupt()
    }
}
