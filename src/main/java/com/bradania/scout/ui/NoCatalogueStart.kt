package com.bradania.scout.ui

/** Starts the sample from the no-catalogue view. */
suspend fun startNoCatalogueSample(model: ScoutModel) = model.startSample()
