package app.gamesession

import agent.ApplicationAccess
import app.platform.AgentBase
import app.status.StatusCodes
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.nfgsdk.internal.PlatformClientContext
import gamesession.ProfileGateway
import kotlinx.coroutines.launch

/**
 * The agent of the game-play session: keeps its [GameState], logs the session while the game is played
 * ([GameSessionTracker]) and checks the profile's gamer access token ([AuthChecker]) each time a session starts.
 */
class ProfileAgent(
    clientContext: PlatformClientContext,
    profileSpecs: List<String>,
) : AgentBase(clientContext, profileSpecs), GameSessionAgent, ProfileGateway, GameStartListener {
    override val agentName: String = "ProfileAgent"

    val gameState = GameState(context)
    private var authChecker: AuthChecker? = null
    private var tracker: GameSessionTracker? = null

    override fun start() {
        val access = registry() as ApplicationAccess
        val userAgent = checkNotNull(access.getAgent(UserAgent::class.java)) { "no user agent" }
        authChecker = AuthChecker(platformContext, userAgent, gameState, SupportConstants(context), AppSettings(context))
        tracker = GameSessionTracker(registry(), gameState, this)
        initCompleted(StatusCodes.OK)
    }

    fun sessionId(): String? = gameState.sessionId()

    fun currentSessionId(): String? = gameState.sessionId()

    override fun onGameStarted() {
        val checker = authChecker ?: return
        launch { checker.checkAuth(CHECK_REASON) }
    }

    companion object {
        const val CHECK_REASON = "gameStarted"
    }
}
