package com.bradania.scout.ui

/**
 * Ends the sample from the ready view.
 */
suspend fun endReadySample(model: ScoutModel) = model.endSample()
