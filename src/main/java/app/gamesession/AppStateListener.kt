package app.gamesession

import com.netflix.cl.Logger
import com.netflix.cl.model.event.discrete.game.AppStateChanged
import com.netflix.cl.model.game.AppStateType
import tracking.ListenerRegistry

/**
 * Starts the game-play session and its heartbeat when the game comes to the front with a signed-in
 * profile, and stops the session when it goes to the background.
 */
class AppStateListener(private val tracker: GameSessionTracker) : ListenerRegistry.Listener {
    override fun onForegroundChanged(foreground: Boolean) {
        tracker.handler.post {
            val now = if (foreground) AppStateType.foregrounded else AppStateType.backgrounded
            val before = if (foreground) AppStateType.backgrounded else AppStateType.foregrounded
            Logger.logEvent(AppStateChanged(tracker.gameState.sessionId(), now, before))
            tracker.appForeground = foreground
            if (foreground) {
                if (tracker.userAgent.isCurrentProfileActivated() && !tracker.sessionActive.get()) {
                    tracker.startSession("onForeground")
                }
                tracker.heartbeat()
            } else if (tracker.sessionActive.get()) {
                tracker.stopSession("onBackground")
            }
        }
    }
}
