/*
 * Queues analytics signals in memory and posts them as one JSON array per request, every ten
 * seconds from a daemon scheduler thread and once more from a JVM shutdown hook. start() creates a
 * single Running state holding the app id, the user string passed through sha256, a random session
 * id and the queue. signal() builds each event from that state plus device defaults, and flush()
 * drains the queue under its lock, sends outside the lock and puts a failed batch back in front.
 * After stop(), signal() and flush() do nothing until start() runs again.
 */
package com.bradania.scout.desktop

import com.bradania.scout.core.ClientInfo
import com.bradania.scout.core.TelemetrySink
import com.bradania.scout.core.sha256
import java.net.HttpURLConnection
import java.net.URI
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Locale
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * TelemetryDeck client for the desktop. Signals are queued in memory and sent
 * in batches over HTTPS; the user handle is only sent as a SHA-256 hash. A
 * silent failure means the batch is kept and retried on the next flush.
 */
class DesktopTelemetryDeck(
    private val client: ClientInfo,
    private val endpoint: String = ENDPOINT,
) : TelemetrySink {

    /**
     * Holds everything for one start/stop cycle, so flush() can compare identities to notice that
     * stop() or a restart happened during a send.
     */
    private class Running(
        val appId: String,
        val testMode: Boolean,
        val user: String,
        val scheduler: ScheduledExecutorService,
        val hook: Thread,
    ) {
        /**
         * A new session id is made on each start(), not per signal.
         */
        val session = UUID.randomUUID().toString()
        val queue = ArrayList<JsonObject>()
    }

    /**
     * Volatile because signal() and flush() read it without the object lock that start() and
     * stop() hold.
     */
    @Volatile private var running: Running? = null

    @Synchronized
    override fun start(appId: String, testMode: Boolean, user: String) {
        // A second start() is ignored, so its appId, testMode and user are not applied.
        if (running != null) return
        val scheduler = Executors.newSingleThreadScheduledExecutor { r ->
            Thread(r, "telemetrydeck").apply { isDaemon = true }
        }
        val hook = Thread { flush() }
        val r = Running(appId, testMode, sha256(user), scheduler, hook)
        running = r
        // The first flush runs after 10 seconds, and each later one 10 seconds after the previous
        // one finishes, so slow sends never overlap.
        scheduler.scheduleWithFixedDelay({ flush() }, FLUSH_SECONDS, FLUSH_SECONDS, TimeUnit.SECONDS)
        // addShutdownHook throws once the JVM is already shutting down, and runCatching swallows
        // that.
        runCatching { Runtime.getRuntime().addShutdownHook(hook) }
    }

    @Synchronized
    override fun stop() {
        val r = running ?: return
        running = null
        // Signals still queued are discarded here, not flushed.
        synchronized(r.queue) { r.queue.clear() }
        r.scheduler.shutdownNow()
        runCatching { Runtime.getRuntime().removeShutdownHook(r.hook) }
    }

    override fun signal(name: String, parameters: Map<String, String>) {
        val r = running ?: return
        // Caller parameters come after the defaults in the map sum, so a caller key with the same
        // name replaces the default.
        val payload = JsonObject((defaults() + parameters).mapValues { JsonPrimitive(it.value) })
        val signal = JsonObject(
            mapOf(
                "appID" to JsonPrimitive(r.appId),
                "clientUser" to JsonPrimitive(r.user),
                "sessionID" to JsonPrimitive(r.session),
                "type" to JsonPrimitive(name),
                "payload" to payload,
                "isTestMode" to JsonPrimitive(r.testMode.toString()),
                "receivedAt" to JsonPrimitive(
                    Instant.now().truncatedTo(ChronoUnit.MILLIS).toString(),
                ),
            ),
        )
        // At 500 queued signals, new signals are dropped and older ones are kept.
        synchronized(r.queue) {
            // Bound memory if the network is down for a long stretch.
            if (r.queue.size < MAX_QUEUE) r.queue.add(signal)
        }
    }

    /** Sends everything queued; kept and retried on failure. */
    fun flush() {
        val r = running ?: return
        // Copying and clearing under the lock lets signals arriving during the slow send collect
        // in the emptied queue; the return inside exits flush() itself.
        val batch = synchronized(r.queue) {
            if (r.queue.isEmpty()) return
            ArrayList(r.queue).also { r.queue.clear() }
        }
        val sent = runCatching {
            val c = URI(endpoint).toURL().openConnection() as HttpURLConnection
            try {
                c.requestMethod = "POST"
                c.connectTimeout = 10_000
                c.readTimeout = 15_000
                c.doOutput = true
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                c.outputStream.use { it.write(JsonArray(batch).toString().toByteArray()) }
                // A 4xx reply counts as sent, so a rejected batch is dropped rather than retried
                // forever. A 503 or a network exception makes this false and keeps the batch.
                c.responseCode in 200..299 || c.responseCode in 400..499
            } finally {
                c.disconnect()
            }
        }.getOrDefault(false)
        // Keep the batch unless stop() ran or too much piled up.
        if (!sent && running === r) {
            synchronized(r.queue) {
                // For example, with 450 new signals and a 100-signal batch, 550 exceeds 500, so
                // the whole batch is lost.
                if (r.queue.size + batch.size <= MAX_QUEUE) {
                    // Index 0 puts the older batch ahead of signals queued during the send.
                    r.queue.addAll(0, batch)
                }
            }
        }
    }

    private fun defaults(): Map<String, String> {
        // If os.version is "10.0", the major version below becomes "10"; without a dot it is the
        // whole string.
        val version = System.getProperty("os.version").orEmpty()
        val locale = Locale.getDefault()
        return mapOf(
            "TelemetryDeck.Device.platform" to when (client.os) {
                "windows" -> "Windows"
                "macos" -> "macOS"
                else -> "Linux"
            },
            "TelemetryDeck.Device.operatingSystem" to System.getProperty("os.name").orEmpty(),
            "TelemetryDeck.Device.systemVersion" to version,
            "TelemetryDeck.Device.systemMajorVersion" to version.substringBefore('.'),
            "TelemetryDeck.Device.architecture" to System.getProperty("os.arch").orEmpty(),
            "TelemetryDeck.AppInfo.version" to client.version,
            "TelemetryDeck.AppInfo.buildNumber" to client.build,
            "TelemetryDeck.SDK.nameAndVersion" to "BradaniaScoutDesktop-TelemetryDeck/1",
            // Locale identifies a country, not a parent.
            "TelemetryDeck.UserPreference.language" to locale.language,
            "TelemetryDeck.UserPreference.region" to locale.country,
        )
    }

    companion object {
        const val ENDPOINT = "https://nom.telemetrydeck.com/v2/"

        private const val FLUSH_SECONDS = 10L
        private const val MAX_QUEUE = 500
    }
}
