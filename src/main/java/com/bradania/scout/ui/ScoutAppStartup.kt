package com.bradania.scout.ui

import androidx.compose.runtime.MutableState

/**
 * The launch refresh. Skipped only when unfocused after the first launch;
 * otherwise it marks the app launched, checks the updates for staleness and
 * re-reads the catalogue.
 */
suspend fun startupRefresh(model: ScoutModel, focused: Boolean, launched: MutableState<Boolean>) {
    if (!focused && launched.value) return
    // Set before the suspending calls, so an unfocused rerun meanwhile already returns early.
    launched.value = true
    model.updates.checkIfStale()
    model.refresh()
}
