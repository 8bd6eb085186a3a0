/*
 * Throttles update checks and turns the stored server answer into what the app shows. checkIfStale
 * fetches only when AppUpdatePolicy finds the last check stale, and stores only this platform's
 * part of the body. cachedInfo, decision and notice each decode that stored text afresh on every
 * read. dismiss records the decision's notice key, and notice hides any recommendation that
 * carries that same key.
 */
package com.bradania.scout.core

import com.bradania.scout.core.AppUpdatePolicy.Decision
import com.bradania.scout.core.AppUpdatePolicy.Kind

/**
 * Asks the update server at most every [AppUpdatePolicy.CHECK_INTERVAL_MILLIS] and keeps its answer,
 * reduced to [platform]'s entry, in [store]; the decisions are read from that stored answer.
 */
class AppUpdateChecker(
    private val store: Store,
    private val platform: String,
    private val current: String,
    private val currentBuild: Int?,
    private val fetch: suspend () -> String?,
) {
    /** Where the checker keeps its state between launches. */
    interface Store {
        var checkedAtMillis: Long?
        var answer: String?
        var answeredAtMillis: Long?
        var dismissed: String?
    }

    /** The stored answer, decoded; null without a readable one. */
    val cachedInfo: AppUpdateInfo?
        get() = store.answer?.let { runCatching { AppUpdateInfo.decode(it, platform) }.getOrNull() }

    /**
     * This is NONE when there is no stored answer or when the stored answer fails to decode.
     */
    val decision: Decision
        get() = cachedInfo?.let { AppUpdatePolicy.decide(current, currentBuild, it) } ?: Decision.NONE

    /** A recommended update the user has not dismissed yet. */
    val notice: Decision?
        get() = decision.takeIf { it.kind == Kind.RECOMMENDED && it.noticeKey != store.dismissed }

    /** Fetches when due; a failed fetch or an unreadable body keeps the previous answer. */
    suspend fun checkIfStale() {
        val now = System.currentTimeMillis()
        if (!AppUpdatePolicy.isStale(store.checkedAtMillis, now)) return
        // The check time is stamped before the fetch, so a failed or empty fetch still waits out
        // the interval before the next try.
        store.checkedAtMillis = now
        // If fetch gives null, or ownPart gives null for this platform, the function returns here
        // and the stored answer and its time stay as they were.
        val answer = fetch()?.let { AppUpdateInfo.ownPart(it, platform) } ?: return
        store.answer = answer
        store.answeredAtMillis = now
    }

    /**
     * Only the key is kept, so one dismissal hides every later decision that carries the same
     * noticeKey.
     */
    fun dismiss(decision: Decision) {
        store.dismissed = decision.noticeKey
    }
}
