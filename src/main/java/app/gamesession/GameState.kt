package app.gamesession

import android.content.Context
import com.netflix.mediaclient.util.TimeUtils
import java.util.UUID

/**
 * The game-play session of this run of the game: its id, and the time played, counted while the
 * game is in front.
 */
class GameState(context: Context) {
    private val sessionId: String = UUID.randomUUID().toString()

    val playStateReporter = PlayStateReporter(context)
    val stopInfo = StopInfo()
    var startTime: Long = 0L
    var lastDuration: Long = 0L
    /** The session id the last start was made under: time played carries over only within it. */
    var lastSessionId: String? = null

    fun sessionId(): String? = sessionId

    /** Time played: what earlier stretches added up to, plus the running stretch. */
    fun duration(): Long {
        if (startTime <= 0L) return lastDuration
        val end = if (stopInfo.stopTime > 0L) stopInfo.stopTime else TimeUtils.now()
        return lastDuration + (end - startTime)
    }

    /** Mirrors the game-play events to the automation store when enabled. */
    class PlayStateReporter(val context: Context) {
        var enabled: Boolean = false
    }

    class StopInfo {
        var stopTime: Long = 0L
    }
}
