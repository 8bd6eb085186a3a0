package com.bradania.scout.ui

import com.bradania.scout.core.ScoutRecord

/** Marks the record read, via the model. */
suspend fun readRecord(model: ScoutModel, record: ScoutRecord) = model.read(record)
