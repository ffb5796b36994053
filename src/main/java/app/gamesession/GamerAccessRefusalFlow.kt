package app.gamesession

import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.util.StringDecoder

/** The gamer access token was refused: the error screen flow for its status. */
internal class GamerAccessRefusalFlow(private val session: GameSessionScope, private val status: Status) {
    suspend fun run() {
        ErrorActivityAction(session, status).run()
    }

    companion object {
        fun decode(s: String): String = StringDecoder.decode(s)
    }
}
