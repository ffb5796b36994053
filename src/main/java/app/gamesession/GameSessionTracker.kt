/*
 * Tracks gameplay sessions for logging and for a play-state automation store. Construction hooks
 * the tracker into app-state changes and may start a session at once. It also starts a heartbeat
 * loop on a worker-thread Handler and logs the initial app state. startSession and stopSession
 * update the shared GameState times and emit GameplayStart and GameplayStop priority events. When
 * play-state reporting is enabled, each event is also written to AutomationStore as JSON. The
 * heartbeat reposts itself every minute only while the app is in the foreground, and only init and
 * heartbeat itself post it.
 */
package app.gamesession

import app.platform.AgentContainer
import agent.ApplicationAccess
import android.os.Handler
import automation.AutomationKey
import automation.AutomationStore
import com.netflix.cl.Logger
import com.netflix.cl.model.event.discrete.AppHeartbeat
import com.netflix.cl.model.event.discrete.game.AppStateChanged
import com.netflix.cl.model.event.discrete.game.GameHeartbeat
import com.netflix.cl.model.event.discrete.game.GameplayStart
import com.netflix.cl.model.event.discrete.game.GameplayStop
import com.netflix.cl.model.game.AppStateType
import com.netflix.games.player.access.PlayerAccessEvent
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.mediaclient.util.ContextPrefs
import com.netflix.mediaclient.util.StringUtils
import com.netflix.mediaclient.util.TimeUtils
import java.util.Optional
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject
import tracking.ForegroundTracker

/**
 * sessionNotifier is told onGameStarted at the end of every startSession.
 */
class GameSessionTracker(
    agentContainer: AgentContainer,
    val gameState: GameState,
    val sessionNotifier: GameStartListener
) {
    companion object {
        private const val DEBUG_TAG = "nf_gameSession_logging"
        private const val NF_GAME_PLAY_DEBUG = "nf_game_play"
        private const val PLAY_STATE_AUTOMATION_TAG = "nf_game_play_state_automation"
        private const val LIFECYCLE_EVENTS_CATEGORY = "games/lifecycleevents"
        /**
         * 60 seconds gives 60000 ms between heartbeats.
         */
        val HEARTBEAT_INTERVAL_MS = TimeUnit.SECONDS.toMillis(60)

        /**
         * True only when both player ids are present and differ. For example, "p1" to "p2" is
         * true, while null to "p2", "p1" to "p1", or a null event are all false.
         */
        fun isPlayerChanged(playerAccessEvent: PlayerAccessEvent?): Boolean {
            if (playerAccessEvent == null) {
                return false
            }
            var changed = false
            val previousPlayerId: String? =
                Optional.ofNullable(playerAccessEvent.previous).map { currentPlayerInfo -> currentPlayerInfo.playerId }
                    .orElse(null)
            val newPlayerId: String? =
                Optional.ofNullable(playerAccessEvent.current).map { currentPlayerInfo -> currentPlayerInfo.playerId }
                    .orElse(null)
            if (previousPlayerId != null && newPlayerId != null && previousPlayerId != newPlayerId) {
                changed = true
            }
            return changed
        }
    }

    val userAgent: UserAgent

    val heartbeatRunnable = Runnable { heartbeat() }
    val handler: Handler
    var started: Boolean = false
    /**
     * Set true only when checkInitState starts a session, and nothing in this class resets it.
     */
    val isReportInitOnBootCompletedDetails: AtomicBoolean = AtomicBoolean(false)
    /**
     * True from the end of startSession until stopSession, and neither method checks it before
     * running.
     */
    val sessionActive: AtomicBoolean = AtomicBoolean(false)
    var profileActivated: Boolean = false
    var appForeground: Boolean = false
    val appStateProvider: ForegroundTracker

    /**
     * handler, appStateProvider and userAgent must be assigned before checkInitState runs, because
     * it reads userAgent and the foreground state and may start a session.
     */
    init {
        val access = agentContainer as ApplicationAccess
        handler = Handler(access.workerThread().looper)
        appStateProvider = access.foregroundTracker()

        access.appStateRegistry().addListener(AppStateListener(this))
        this.userAgent = access.getAgent(UserAgent::class.java) as UserAgent

        checkInitState()

        // Schedule the next heartbeat asap
        handler.post(heartbeatRunnable)

        // The first AppStateChanged reports the current foreground state with none as the previous
        // state.
        val type =
        if (appStateProvider.isForeground()) AppStateType.foregrounded
        else AppStateType.backgrounded

        Logger.logEvent(
            AppStateChanged(
                gameState.sessionId(), type, AppStateType.none
            )
        )
    }

    fun heartbeat() {
        // Clears any queued heartbeat first, so an extra call can't leave two self-rescheduling
        // loops.
        handler.removeCallbacks(heartbeatRunnable)

        if (appStateProvider.isForeground()) {
            Logger.logEvent(AppHeartbeat())
            val activeMillis = gameState.duration()
            val sessionId = gameState.sessionId()
            val prefix: String

            // A GameHeartbeat goes out only for a positive duration and a non-null session id, and
            // otherwise only the skip line is logged.
            if (activeMillis > 0L && sessionId != null) {
                val event = GameHeartbeat(activeMillis, sessionId)
                Logger.logPriorityEvent(event, LIFECYCLE_EVENTS_CATEGORY)

                val reporter = gameState.playStateReporter
                // enabled is switched on in startSession from a debug preference.
                if (reporter.enabled) {
                    val jsonResp: JSONObject = event.toJSONObject()
                    Log.debugFormatted(
                        PLAY_STATE_AUTOMATION_TAG,
                        "putting %s", jsonResp
                    )
                    AutomationStore.put(
                        reporter.context, AutomationKey.GAME_PLAY_EVENT_HEARTBEAT
                            .key(), jsonResp.toString()
                    )
                }
                prefix = "heartbeat - sessionId: "
            } else {
                prefix = "heartbeat - skip - sessionId: "
            }
            Log.debug(NF_GAME_PLAY_DEBUG, prefix + sessionId + ", duration: " + activeMillis)

            // Rescheduling happens only inside the foreground branch, so a background heartbeat
            // ends the loop.
            handler.postDelayed(
                heartbeatRunnable, HEARTBEAT_INTERVAL_MS
            )
        }
    }

    fun startSession(callerName: String) {

        Log.debugFormatted(
            DEBUG_TAG,
            "%s:: Game started for logging purpose...",
            callerName
        )

        val reporter = gameState.playStateReporter
        val enableLogs = ContextPrefs.getString(reporter.context, "log_game_play_events", null)

        // detect debug flag in prefs
        if (enableLogs != null && enableLogs == "true") {
            // The flag is only ever turned on here, so once set it stays on for later sessions.
            reporter.enabled = true
        }

        // The stop time is cleared and the start time set before the session id is compared and
        // the start event logged.
        gameState.stopInfo.stopTime = 0L
        gameState.startTime = TimeUtils.now()

        val sessionId = gameState.sessionId()
        // lastDuration is reset only when the session id changes, and a repeated id keeps the
        // previous lastDuration.
        if (!StringUtils.equal(gameState.lastSessionId, sessionId)) {
            gameState.lastDuration = 0
            gameState.lastSessionId = sessionId
        }

        val gameplayStart = GameplayStart(sessionId)
        Logger.logPriorityEvent(gameplayStart, LIFECYCLE_EVENTS_CATEGORY)
        if (reporter.enabled) {
            val jsonResp: JSONObject = gameplayStart.toJSONObject()
            Log.debugFormatted(
                PLAY_STATE_AUTOMATION_TAG,
                "putting  start %s", jsonResp
            )
            AutomationStore.put(
                reporter.context, AutomationKey.GAME_PLAY_EVENT_START
                    .key(), jsonResp.toString()
            )
        }

        Log.debug(
            NF_GAME_PLAY_DEBUG,
            "start - sessionId: " + sessionId + ", duration: " + gameState.duration()
        )
        // The listener is notified before sessionActive becomes true.
        sessionNotifier.onGameStarted()
        sessionActive.set(true)
    }

    /**
     * Records the profile-activated and foreground flags, and starts a session under the caller
     * name "reportInitState" only when both are true.
     */
    fun checkInitState() {
        profileActivated = userAgent.isCurrentProfileActivated()
        appForeground = appStateProvider.isForeground()
        Log.debugFormatted(
            DEBUG_TAG,
            "User signed in: %b, app in foreground: %b",
            profileActivated, appForeground
        )
        if (profileActivated && appForeground) {
            Log.debug(DEBUG_TAG, "SDK started:: Game started for logging purpose")
            isReportInitOnBootCompletedDetails.set(true)
            startSession("reportInitState")
        }
    }

    /**
     * Can be called with no session active, and it still logs a stop event and overwrites
     * lastDuration.
     */
    fun stopSession(callerName: String) {
        Log.debugFormatted(
            DEBUG_TAG,
            "%s:: Game stopped for logging purpose...",
            callerName
        )
        val sessionId = gameState.sessionId()

        Log.debug(
            NF_GAME_PLAY_DEBUG,
            "stop -  sessionId: " + sessionId + ", duration: " + gameState.duration()
        )

        // remember when we stopped
        gameState.stopInfo.stopTime = TimeUtils.now()

        // The duration is read after the stop time has been recorded.
        val gameplayStop = GameplayStop(gameState.duration(), sessionId)
        Logger.logPriorityEvent(gameplayStop, LIFECYCLE_EVENTS_CATEGORY)
        val reporter = gameState.playStateReporter
        if (reporter.enabled) {
            val jsonResp: JSONObject = gameplayStop.toJSONObject()
            Log.debugFormatted(
                PLAY_STATE_AUTOMATION_TAG,
                "putting  %s", jsonResp
            )
            AutomationStore.put(
                reporter.context, AutomationKey.GAME_PLAY_EVENT_STOP
                    .key(), jsonResp.toString()
            )
        }
        // lastDuration is copied before startTime is zeroed, and sessionActive is cleared last.
        gameState.lastDuration = gameState.duration()
        gameState.startTime = 0
        sessionActive.set(false)
    }
}
