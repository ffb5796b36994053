package gamesmenu

import com.netflix.mediaclient.service.Agent
import com.netflix.mediaclient.service.AgentReadyListener
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.nfgsdk.internal.sdknotification.api.GameMenuButtonInfoProvider

/** The games menu's state: the account it shows, the game's menu button and whether social items show. */
open class GamesMenuState {
    var userAgent: UserAgent? = null
    var buttonInfoProvider: GameMenuButtonInfoProvider? = null
    var userListener: GamesMenuUserListener? = null

    @Volatile
    var socialEnabled: Boolean = false
        private set

    fun updateSocialEnabled(enabled: Boolean) {
        socialEnabled = enabled
    }
}

/** Keeps the menu's social setting when the account agent reports again. */
class GamesMenuUserListener(private val state: GamesMenuState, private val socialEnabled: Boolean) : AgentReadyListener {
    override fun onReady(agent: Agent) = state.updateSocialEnabled(socialEnabled)

    override fun onFailed() = Unit
}
