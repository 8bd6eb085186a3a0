package com.bradania.scout.desktop

import com.bradania.scout.core.ClientInfo
import com.bradania.scout.core.ObservabilityConfig
import com.bradania.scout.core.SentryDsnGuard
import com.bradania.scout.sentry.SentryScrubber
import com.bradania.scout.ui.CrashReporting
import io.sentry.Sentry

/**
 * Owns the lifecycle of the process-global `Sentry` SDK on desktop. Whether the SDK is running
 * is tracked by the [isReady] flag, which is only set once this instance has initialised it.
 */
internal class DesktopCrashReporting(
    private val client: ClientInfo,
    private val isRelease: Boolean,
    private val debug: Boolean,
) : CrashReporting {
    /**
     * Volatile so readers outside the synchronized apply see the latest value.
     */
    @Volatile var isReady = false
        private set

    /** Starts Sentry when [allowed] and a usable DSN exists; closes it otherwise if it was started. */
    @Synchronized
    override fun apply(allowed: Boolean) {
        // Null when the DSN is invalid or the guard refuses it for this build type.
        val dsnMayRun = ObservabilityConfig.validDsn(DesktopBuild.SENTRY_DSN)
            ?.takeIf { SentryDsnGuard.mayStart(it, isRelease) }
        if (allowed && dsnMayRun != null && !isReady) {
            // If init throws, isReady stays false, so a later apply(true) tries again.
            runCatching {
                Sentry.init { options ->
                    SentryScrubber.configure(
                        options,
                        dsnMayRun,
                        "com.bradania.scout@" + client.version + "+" + client.build,
                        if (isRelease) "production" else "debug",
                        debug,
                    )
                    options.setTag("platform", "desktop")
                    options.setTag("os", client.os)
                }
                isReady = true
            }
        } else if ((!allowed || dsnMayRun == null) && isReady) {
            // Only touch the SDK if we brought it up; failures from `Sentry.close()` are ignored.
            runCatching { Sentry.close() }
            // Cleared even if close failed, so a later allowed call initialises again.
            isReady = false
        }
    }
}
