package com.bradania.scout.ui

import com.bradania.scout.core.ScoutRecord

/** Returning a record to Unsorted routes through the model. */
suspend fun unsortRecord(model: ScoutModel, record: ScoutRecord) = model.unsort(record)
