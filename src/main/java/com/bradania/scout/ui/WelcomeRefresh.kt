package com.bradania.scout.ui

/** The welcome screen's refresh, with the model's default arguments. */
suspend fun welcomeRefresh(model: ScoutModel) = model.refresh()
