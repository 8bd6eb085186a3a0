package com.bradania.scout.core

/**
 * **Scout's** wrapper over the shared [TelemetrySink].
 *
 *  • [sharingAllowed] is the gate for the hosted signal path
 *    (`sendingEnabled && switchOn && welcomeSeen`).
 *  • Only [PREFIX]-namespaced, fixed-vocabulary Scout signals are ever sent.
 *  • The app id must pass [ObservabilityConfig.validAppId] and the runtime guard
 *    ([TelemetryDeckAppIdGuard]) for the build type; otherwise no sink starts and every
 *    signal no-ops.
 */
class ScoutTelemetry(
  private val sink: TelemetrySink?,
  appId: String?,
  /** Whether this is a release build. */
  private val isRelease: Boolean,
  /** Whether sending is enabled for this build. */
  private val sendingEnabled: Boolean,
  /** The install's anonymous identity. Evaluated only when the sink is started. */
  private val user: () -> String
) {
  /** The validated app id, or null when it is invalid or blocked by the guard. */
  val appId: String? = ObservabilityConfig.validAppId(appId)
    ?.takeIf { TelemetryDeckAppIdGuard.mayStart(TelemetryDeckAppIdGuard.verdict(it), isRelease) }

  /** Whether the hosted signal plane is currently running. */
  @Volatile
  var running: Boolean = false
    private set

  /**
   * Starts the sink when sharing is allowed and stops it otherwise.
   */
  @Synchronized
  fun apply(allowed: Boolean) {
    val id = appId
    val s = sink
    // All four must hold. A null sink or an app id rejected by validation or the guard never
    // starts, whatever allowed says.
    if (allowed && sendingEnabled && id != null && s != null) {
      // Repeated apply(true) calls do not restart a sink that is already running.
      if (!running) {
        // A failed start leaves running false, so the next apply(true) tries again; user() is
        // evaluated only on this path.
        runCatching { s.start(id, !isRelease, user()) }
          .onSuccess { running = true }
      }
    } else if (running) {
      // A failing stop is swallowed and running is still cleared, so signals stop either way.
      runCatching { sink?.stop() }
      running = false
    }
  }

  /** Fixed-vocabulary Scout signals — never free-form strings from the UI. */
  fun launched() = signal("launched")

  /**
   * The count is sent as its decimal string, since parameter values are strings.
   */
  fun todayShown(count: Int) = signal("today.shown", mapOf("count" to count.toString()))

  fun triaged(triage: Triage) = signal("triaged", mapOf("kind" to triage.wire))

  fun readTapped(inLibrary: Boolean) =
    signal("read.tapped", mapOf("inLibrary" to if (inLibrary) "true" else "false"))

  fun handoffMissing() = signal("handoff.missing")

  fun sampleStarted() = signal("sample.started")

  /** Survey answer; only the answer's wire value is sent. */
  fun surveyAnswered(answer: SurveyAnswer) =
    signal("survey.answered", mapOf("answer" to answer.wire))

  private fun signal(name: String, parameters: Map<String, String> = emptyMap()) {
    // Signals sent before start or after stop are dropped, not queued.
    if (!running) return
    // Never let instrumentation break the thing it measures.
    runCatching { sink?.signal(PREFIX + name, parameters) }
  }

  companion object {
    /** Every signal carries the `Scout.` namespace. */
    const val PREFIX = "Scout."

    /**
     * The hosted plane runs only when every condition holds.
     */
    fun sharingAllowed(sendingEnabled: Boolean, switchOn: Boolean, welcomeSeen: Boolean): Boolean =
      sendingEnabled && switchOn && welcomeSeen
  }
}
