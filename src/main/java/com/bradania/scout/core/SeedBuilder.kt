package com.bradania.scout.core

import com.bradania.family.Catalogue
import com.bradania.family.Paper
import java.time.Instant

/**
 * Builds the ranked seed list from what the viewer has read.
 *
 * Inputs:
 *  • last opened = [Paper.lastOpened];
 *  • annotation intensity = [Paper.highlights].size.
 */
object SeedBuilder {
  /**
   * Every read paper across all catalogues, ranked by descending weight with ref order for
   * ties, so the list is stable.
   */
  fun seeds(catalogues: List<Catalogue>, weights: SeedWeights = SeedWeights.STANDARD, now: Instant): List<Seed> {
    val built = ArrayList<Seed>()
    // Papers sharing a lookup identifier are kept once, as the highest-weighted copy.
    val seenLookupDois = HashMap<String, Int>()
    for (catalogue in catalogues) for (paper in catalogue.papers) {
      // Papers the catalogue cannot give a ref for are left out.
      val ref = catalogue.ref(paper) ?: continue
      val seed = Seed(
        ref = ref.toString(),
        title = paper.title,
        firstAuthor = paper.authors.firstOrNull(),
        doi = PaperIdentity.doi(paper.doi),
        arxiv = PaperIdentity.arxiv(paper.arxiv),
        annotationCount = paper.highlights.size,
        lastOpenedAt = paper.lastOpened
      )
      val lookupDoi = seed.lookupDoi
      // Seeds with no lookup identifier are never deduplicated.
      if (lookupDoi != null) {
        val earlierIndex = seenLookupDois[lookupDoi]
        if (earlierIndex != null) {
          val current = weights.weight(seed, now)
          val previous = weights.weight(built[earlierIndex], now)
          // A duplicate replaces the kept copy only when strictly heavier, so on equal weight the
          // copy seen first stays.
          if (current > previous) built[earlierIndex] = seed
          continue
        }
        // The index is recorded before the add, so it is the position the new seed takes.
        seenLookupDois[lookupDoi] = built.size
      }
      built.add(seed)
    }
    return built.sortedWith(Comparator { a, b ->
      val wa = weights.weight(a, now)
      val wb = weights.weight(b, now)
      // Weights must be exactly equal to fall back to ascending ref order.
      if (wa == wb) a.ref.compareTo(b.ref) else wb.compareTo(wa) // deterministic ties
    })
  }
}
