package com.bradania.scout.core

/**
 * Thin telemetry seam: start with an app id and user, stop, and send named signals.
 */
interface TelemetrySink {
    fun start(appId: String, testMode: Boolean, user: String)
    fun stop()
    /**
     * Parameters are string to string, so numbers and flags must be formatted by the caller.
     */
    fun signal(name: String, parameters: Map<String, String>)
}
