package com.bradania.scout.core

import java.time.Instant

/**
 * Scheduling of Scout's morning notice.
 */
interface MorningNotices {
    fun allowed(): Boolean

    suspend fun askPermission()

    /**
     * False means nothing was scheduled, and the scheduler then records no claim.
     */
    fun schedule(at: Instant): Boolean

    fun cancel()
}
