/*
 * Holds compile-time version, build number, observability identifiers and debug flag for desktop.
 */
package com.bradania.scout.desktop

internal object DesktopBuild {
    const val VERSION = "1.0.0"
    const val BUILD = "1"
    const val TELEMETRYDECK_APP_ID = "YOUR_TELEMETRYDECK_APP_ID"
    const val SENTRY_DSN = "YOUR_SENTRY_DSN"
    const val OBSERVABILITY_DEBUG = false
}
