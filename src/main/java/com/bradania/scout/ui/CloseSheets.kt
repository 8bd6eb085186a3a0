package com.bradania.scout.ui

/** Dismissing sheets routes through the model. */
fun closeSheetsOf(model: ScoutModel) = model.closeSheets()
