package com.bradania.scout.ui

/** Crash-reporting gate; [apply] turns reporting on or off according to consent. */
interface CrashReporting {
    /**
     * Called with the current consent; false turns reporting off.
     */
    fun apply(allowed: Boolean)
}
