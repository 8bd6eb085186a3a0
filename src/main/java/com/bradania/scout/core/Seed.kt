package com.bradania.scout.core

import java.time.Instant

/**
 * One candidate seed paper: a read paper together with the activity signals the ranking
 * needs. The title and first author are kept for the candidate cards.
 */
data class Seed(
  val ref: String,
  val title: String,
  val firstAuthor: String?,
  val doi: String?,
  val arxiv: String?,
  val annotationCount: Int,
  val lastOpenedAt: Instant?
) {
  /** The identifier used to look the paper up, derived from its DOI or arXiv id. */
  val lookupDoi: String? get() = PaperIdentity.lookupDoi(doi, arxiv)
}
