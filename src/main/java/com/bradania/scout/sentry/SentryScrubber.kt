/*
 * Removes personal and identifying data from Sentry events and breadcrumbs. It either nulls fields
 * outright or passes their text through the CrashScrubber redaction helpers. configure installs
 * both scrub functions as the SDK's beforeSend and beforeBreadcrumb callbacks, so items reach them
 * before they are kept or sent. An exception during scrubbing turns into null, which drops that
 * item. The environment field is read at each call as the default redaction environment.
 */
package com.bradania.scout.sentry

import com.bradania.scout.core.CrashScrubber
import io.sentry.Breadcrumb
import io.sentry.SentryEvent
import io.sentry.SentryOptions
import io.sentry.protocol.SentryStackTrace

/**
 * Applies the shared CrashScrubber rules to Sentry events and breadcrumbs.
 */
object SentryScrubber {
    // Set by the app once known; until then events are scrubbed with NONE.
    @Volatile
    var environment: CrashScrubber.Environment = CrashScrubber.Environment.NONE

    /**
     * Mutates the given event in place and returns the same instance. Breadcrumbs already attached
     * to it are scrubbed again with the same env.
     */
    fun scrub(event: SentryEvent, env: CrashScrubber.Environment = environment): SentryEvent {
        event.user = null
        event.serverName = null
        event.contexts.device?.name = null

        // The formatted text, the raw message and each param are redacted separately, because any
        // of them can carry the same sensitive text.
        event.message?.let {
            it.formatted = it.formatted?.let { text -> CrashScrubber.redactText(text, env) }
            it.message = it.message?.let { text -> CrashScrubber.redactText(text, env) }
            it.params = it.params?.map { param -> CrashScrubber.redactText(param, env) }
        }

        // Exception values and mechanism descriptions use the exception-specific redactor.
        // Mechanism data goes through redactMap, and every frame path is rewritten by scrubFrames.
        event.exceptions?.forEach { exception ->
            exception.value = exception.value?.let {
                CrashScrubber.redactExceptionText(it, env)
            }
            exception.mechanism?.let { mechanism ->
                mechanism.description = mechanism.description?.let {
                    CrashScrubber.redactExceptionText(it, env)
                }
                mechanism.data = mechanism.data?.let { data -> redactMap(data, env) }
            }
            scrubFrames(exception.stacktrace)
        }

        event.threads?.forEach { thread ->
            thread.name = thread.name?.let { CrashScrubber.redactText(it, env) }
            scrubFrames(thread.stacktrace)
        }

        event.debugMeta?.images?.forEach { image ->
            image.codeFile = image.codeFile?.let { CrashScrubber.redactFramePath(it) }
            image.debugFile = image.debugFile?.let { CrashScrubber.redactFramePath(it) }
        }

        // Keys are copied to a list first because removeExtra and setExtra change the extras map
        // while the loop runs. Sensitive keys are removed entirely, and every other value is
        // replaced by its redacted form.
        event.extras?.keys?.toList()?.forEach { key ->
            if (CrashScrubber.isSensitiveExtraKey(key)) {
                event.removeExtra(key)
            } else {
                event.getExtra(key)?.let { event.setExtra(key, CrashScrubber.redactValue(it, env)) }
            }
        }

        event.contexts.app?.deviceAppHash = null
        // Only Map or String context values are rewritten. Values of any other type are left as
        // they are, apart from the fields nulled explicitly above.
        event.contexts.keys().toList().forEach { key ->
            val value = event.contexts[key]
            if (value is Map<*, *> || value is String) {
                event.contexts[key] = CrashScrubber.redactValue(value, env)
            }
        }

        event.tags?.keys?.toList()?.forEach { key ->
            event.getTag(key)?.let { event.setTag(key, CrashScrubber.redactText(it, env)) }
        }

        event.transaction = event.transaction?.let { CrashScrubber.redactText(it, env) }
        // The URL is cut down to its host whenever hostOnly returns non-null, and is redacted as
        // plain text otherwise. Every other request part is dropped.
        event.request?.let { request ->
            request.url = request.url?.let {
                CrashScrubber.hostOnly(it) ?: CrashScrubber.redactText(it, env)
            }
            request.queryString = null
            request.fragment = null
            request.cookies = null
            request.headers = null
            request.envs = null
            request.data = null
        }

        event.breadcrumbs?.forEach { scrub(it, env) }
        return event
    }

    fun scrub(crumb: Breadcrumb, env: CrashScrubber.Environment = environment): Breadcrumb {
        crumb.message = crumb.message?.let { CrashScrubber.redactText(it, env) }
        // The data is copied so that removeData and setData can change the crumb while the copy is
        // being iterated.
        val data = crumb.data.toMap()
        // HTTP crumbs use an allowlist. A key outside HTTP_BREADCRUMB_KEYS is removed, url is
        // reduced to its host, reason is redacted, and the other allowed keys stay unchanged.
        if (crumb.category == "http" || crumb.type == "http") {
            data.forEach { (key, value) ->
                if (key !in CrashScrubber.HTTP_BREADCRUMB_KEYS) {
                    crumb.removeData(key)
                } else if (key == "url" && value is String) {
                    crumb.setData(
                        key,
                        CrashScrubber.hostOnly(value) ?: CrashScrubber.redactText(value, env),
                    )
                } else if (key == "reason" && value is String) {
                    crumb.setData(key, CrashScrubber.redactText(value, env))
                }
            }
        } else {
            // Other crumbs use a denylist instead. When redactValue returns null, setData is
            // skipped and the original value stays.
            data.forEach { (key, value) ->
                if (key in CrashScrubber.UI_BREADCRUMB_DROPPED_KEYS) {
                    crumb.removeData(key)
                } else {
                    CrashScrubber.redactValue(value, env)?.let { crumb.setData(key, it) }
                }
            }
        }
        return crumb
    }

    /**
     * filename, absPath and package are each passed through the same path redactor.
     */
    private fun scrubFrames(stacktrace: SentryStackTrace?) {
        stacktrace?.frames?.forEach { frame ->
            frame.filename = frame.filename?.let { CrashScrubber.redactFramePath(it) }
            frame.absPath = frame.absPath?.let { CrashScrubber.redactFramePath(it) }
            frame.`package` = frame.`package`?.let { CrashScrubber.redactFramePath(it) }
        }
    }

    /**
     * Assumes redactValue returns a Map for Map input. The copy is made mutable because
     * mechanism.data is assigned a MutableMap.
     */
    @Suppress("UNCHECKED_CAST")
    private fun redactMap(
        map: Map<String, Any?>,
        env: CrashScrubber.Environment,
    ): MutableMap<String, Any?> =
        (CrashScrubber.redactValue(map, env) as Map<String, Any?>).toMutableMap()

    fun configure(
        options: SentryOptions,
        dsn: String,
        release: String,
        environment: String,
        debug: Boolean,
    ) {
        options.dsn = dsn
        options.release = release
        options.environment = environment
        options.isSendDefaultPii = false
        options.isAttachServerName = false
        // A sample rate of 0.0 means no performance transactions are sampled.
        options.tracesSampleRate = 0.0
        options.isDebug = debug
        // runCatching makes a failed scrub return null, so Sentry drops the event rather than
        // sending it only partly scrubbed.
        options.setBeforeSend(SentryOptions.BeforeSendCallback { event, _ ->
            runCatching { scrub(event) }.getOrNull()
        })
        options.setBeforeBreadcrumb(SentryOptions.BeforeBreadcrumbCallback { breadcrumb, _ ->
            runCatching { scrub(breadcrumb) }.getOrNull()
        })
    }
}
