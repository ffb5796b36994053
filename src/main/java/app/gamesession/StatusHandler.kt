package app.gamesession

import com.netflix.mediaclient.android.app.Status

/** A server-side failure of the check: the error screen flow for its status. */
internal class StatusHandler(private val session: GameSessionScope, private val status: Status) {
    suspend fun run() {
        ErrorActivityAction(session, status).run()
    }
}
