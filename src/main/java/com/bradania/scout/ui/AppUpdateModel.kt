package com.bradania.scout.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.bradania.scout.core.AppUpdate
import com.bradania.scout.core.AppUpdateChecker
import com.bradania.scout.core.AppUpdateInfo
import com.bradania.scout.core.AppUpdatePolicy.Decision
import com.bradania.scout.core.AppUpdatePolicy.Kind
import com.bradania.scout.core.Texts
import com.bradania.scout.core.UrlConnectionHttp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Startup update gating plus a soft update notice, bridged from the non-UI
 * `AppUpdateChecker` for Compose.
 *
 * The initial state comes from the checker's cached decisions. The fresh check
 * runs on [scope] in [checkIfStale] and updates [blocks]/[notice] reactively
 * via [refresh].
 */
class AppUpdateModel(
    val checker: AppUpdateChecker?,
    private val target: (String?) -> String,
    private val openUrl: (String) -> Unit,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) {
    /**
     * Seeded from the checker's cached decisions, so a stored required update gates the shell
     * before any network check finishes.
     */
    var decision: Decision by mutableStateOf(checker?.decision ?: Decision.NONE)
        private set
    var notice: Decision? by mutableStateOf(checker?.notice)
        private set

    /** True only for a required (hard-blocking) prompt — gates the app shell. */
    val blocks: Boolean get() = decision.kind == Kind.REQUIRED

    /** OpenAlex key from the cached update info, if any. */
    val openAlexKey: String? get() = checker?.cachedInfo?.openAlexKey

    fun checkIfStale() {
        // Without a checker (disabled, or an unparsable version) nothing is launched and decision
        // stays NONE.
        val c = checker ?: return
        scope.launch {
            // Failures are swallowed so refresh still runs; it then re-reads whatever the checker
            // holds, leaving cached decisions in place.
            runCatching { c.checkIfStale() }
            refresh()
        }
    }

    /** Recompute the decisions from the checker; flips [blocks] reactively. */
    fun refresh() {
        val c = checker ?: return
        decision = c.decision
        notice = c.notice
    }

    /** Body copy for the active language, falling back to this build's own. */
    fun message(texts: Texts): String {
        // Cached server copy for this language wins; no cached info or no entry for it falls back.
        checker?.cachedInfo?.messageFor(texts.language.id)?.let { return it }
        return texts.updateRequiredBody
    }

    /** Dismiss only the current soft notice. */
    fun dismissNotice() {
        val n = notice ?: return
        checker?.dismiss(n)
        // Cleared locally too, so the notice hides without waiting for a refresh.
        notice = null
    }

    /** Opens the update target for [decision], defaulting to the current decision. */
    fun update(decision: Decision = this.decision) {
        openUrl(target(decision.url))
    }

    /** Persists the checker's answer + dismissal through the shared prefs under
     *  `scout.appUpdate.*` keys. */
    class PrefsStore(private val prefs: Prefs) : AppUpdateChecker.Store {
        /**
         * Timestamps are stored as strings; an unparsable value reads back as null.
         */
        override var checkedAtMillis: Long?
            get() = prefs.string(CHECKED_AT)?.toLongOrNull()
            set(value) = prefs.putString(CHECKED_AT, value?.toString())
        override var answer: String?
            get() = prefs.string(ANSWER)
            set(value) = prefs.putString(ANSWER, value)
        override var dismissed: String?
            get() = prefs.string(DISMISSED)
            set(value) = prefs.putString(DISMISSED, value)
        override var answeredAtMillis: Long?
            get() = prefs.string(ANSWERED_AT)?.toLongOrNull()
            set(value) = prefs.putString(ANSWERED_AT, value?.toString())

        companion object {
            const val CHECKED_AT = "scout.appUpdate.checkedAt"
            // Key strings differ from the property names; renaming them would orphan values
            // already stored.
            const val ANSWER = "scout.appUpdate.body"
            const val ANSWERED_AT = "scout.appUpdate.bodyAt"
            const val DISMISSED = "scout.appUpdate.dismissedLatest"

            /** All prefs keys used by this store. */
            val KEYS = listOf(
                CHECKED_AT, ANSWER, ANSWERED_AT, DISMISSED,
            )
        }
    }

    companion object {
        fun of(platform: Platform, enabled: Boolean): AppUpdateModel {
            val client = platform.client
            // A checker exists only when enabled and the client version parses; otherwise the
            // model stays inert.
            val checker = if (enabled && AppUpdateInfo.isVersion(client.version)) {
                AppUpdateChecker(
                    store = PrefsStore(platform.prefs),
                    platform = AppUpdate.platform(client.os),
                    current = client.version,
                    currentBuild = client.build.toIntOrNull(),
                    fetch = AppUpdate.source(UrlConnectionHttp(), AppUpdate.endpoint(platform.apiBase), client),
                )
            } else {
                null
            }
            return AppUpdateModel(checker, { url -> AppUpdate.target(url, client.os, platform.sideload, client.arch) }, platform::openUrl)
        }
    }
}
