package com.bradania.scout.ui

import com.bradania.scout.core.ScoutRecord
import com.bradania.scout.core.Triage

/** Sorts the record as dismissed through the model. */
suspend fun dismissRecord(model: ScoutModel, record: ScoutRecord) = model.sort(record, Triage.DISMISSED)
