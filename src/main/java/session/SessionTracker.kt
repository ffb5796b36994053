package session

import app.gamesession.ProfileAgent
import com.netflix.mediaclient.service.Agent
import com.netflix.mediaclient.service.AgentReadyListener
import com.netflix.mediaclient.service.user.UserAgent
import db.DbHelper

/** Records the profile's game-play session in the SDK's database. */
class SessionTracker(private val repository: DbHelper, private val profile: ProfileAgent) {
    fun track() = repository.refresh()
}

/** Loads the signed-in profile into the database each time the account agent reports ready. */
class SessionUserListener(private val dbHelper: DbHelper, private val userAgent: UserAgent) : AgentReadyListener {
    override fun onReady(agent: Agent) {
        if (userAgent.isUserLoggedIn) dbHelper.onUserLoggedIn(userAgent, "ready")
        dbHelper.tracker?.track()
    }

    override fun onFailed() = Unit
}
