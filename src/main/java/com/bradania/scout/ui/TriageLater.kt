package com.bradania.scout.ui

import com.bradania.scout.core.ScoutRecord
import com.bradania.scout.core.Triage

/** Sorts the record as later through the model. */
suspend fun markRecordLater(model: ScoutModel, record: ScoutRecord) = model.sort(record, Triage.LATER)
