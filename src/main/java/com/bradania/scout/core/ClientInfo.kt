package com.bradania.scout.core

/**
 * Who is asking.
 *
 * [os] spells the family platform vocabulary (macos/windows/linux), see [AppUpdate.platform].
 */
data class ClientInfo(val os: String, val version: String, val build: String, val arch: String = "") {
    /** `<platform>/<version> (<build>)`. */
    val header: String get() = "${AppUpdate.platform(os)}/$version ($build)"

    companion object {
        /** The desktop OS in family-platform vocabulary. */
        fun desktopOs(osName: String): String = when {
            // Checked before "win" because "darwin" contains "win". Swapping them would report
            // macOS as windows. Unrecognised names become linux.
            osName.lowercase().let { it.contains("mac") || it.contains("darwin") } -> "macos"
            osName.lowercase().contains("win") -> "windows"
            else -> "linux"
        }
    }
}
