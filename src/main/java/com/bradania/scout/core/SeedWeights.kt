package com.bradania.scout.core

import java.time.Instant
import kotlin.math.log2

/**
 * The private ranking weights — a weighted sum of activity proxies.
 *
 *  • log-dampened annotations;
 *  • a recency tier instead of linear decay;
 *  • unopened papers keep the base weight.
 */
data class SeedWeights(
  val base: Double = 1.0,
  val annotation: Double = 0.5,
  val openedRecently: Double = 1.0,
  val recentDays: Double = 30.0,
  val openedLately: Double = 0.5,
  val lateDays: Double = 90.0,
  val multiCite: Double = 1.5
) {
  fun weight(seed: Seed, now: Instant): Double {
    var w = base
    // Negative counts are treated as 0. For example, 3 annotations add 0.5 × log2(4) = 1.0.
    w += annotation * log2(1.0 + seed.annotationCount.coerceAtLeast(0))
    val opened = seed.lastOpenedAt
    if (opened != null) {
      val days = (now.toEpochMilli() - opened.toEpochMilli()) / 86_400_000.0
      // Both bounds are inclusive: 30 days adds 1.0, 31 adds 0.5, and past 90 adds nothing. A
      // future lastOpenedAt gives negative days and counts as recent.
      if (days <= recentDays) w += openedRecently
      else if (days <= lateDays) w += openedLately
    }
    return w
  }

  /**
   * Citation-overlap score: the summed weights, times [multiCite] when there are two or
   * more of them.
   */
  fun citationScore(weights: List<Double>): Double {
    val sum = weights.sum()
    // For example, [1.0, 2.0] scores 4.5, [2.0] scores 2.0, and an empty list scores 0.0.
    return if (weights.size >= 2) sum * multiCite else sum
  }

  companion object {
    val STANDARD = SeedWeights()
  }
}
