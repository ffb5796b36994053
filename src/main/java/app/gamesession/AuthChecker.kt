/*
 * Runs a gamer authorization check for a logged-in user and acts on the response. checkAuth builds
 * an AuthRequest from its argument, a stored string preference and the current profile's gamer
 * access token, then executes it. A Success always stores the returned token and any expiry, and
 * tells the user agent about the renewed token. It then checks the response for an auth error
 * first and an error category second, logs failure events and launches a follow-up action on the
 * session scope. A Failure is only logged. Every path except the not-logged-in check returns the
 * request's result unchanged.
 */
package app.gamesession

import authrequest.AuthRequest
import authresult.AuthResult
import authresult.Failure
import authresult.Success
import com.netflix.cl.Logger
import com.netflix.cl.model.ErrorDetails
import com.netflix.cl.model.event.discrete.game.AuthCheckFailed
import com.netflix.cl.model.event.discrete.game.AuthCheckSucceeded
import com.netflix.cl.model.event.discrete.game.ErrorOccurred
import com.netflix.cl.model.game.ErrorType
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.StatusCode
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.mediaclient.util.ContextPrefs
import com.netflix.nfgsdk.internal.PlatformClientContext
import kotlinx.coroutines.launch
import app.status.StatusCodes
import statusmapping.StatusMapper

/**
 * The constructor arguments only feed the GameSessionScope below, and the class keeps no other
 * state.
 */
class AuthChecker(
    context: PlatformClientContext,
    agent: UserAgent,
    gameState: GameState,
    config: SupportConstants,
    settings: AppSettings
) {

    /**
     * Follow-up flows are launched on this scope, so checkAuth returns without waiting for them to
     * finish.
     */
    val session: GameSessionScope = GameSessionScope(context, agent, gameState, settings, config)

    /**
     * Returns Failure(NOT_LOGGED_IN) without sending a request when the user isn't logged in, and
     * otherwise returns whatever the AuthRequest produced.
     */
    suspend fun checkAuth(s: String?): AuthResult {
        Log.d(GamerAccessRefusalFlow.decode(""), GamerAccessRefusalFlow.decode(""))

        if (session.userAgent.userState != UserAgent.UserState.LOGGED_IN) {
            Log.d(GamerAccessRefusalFlow.decode(""), GamerAccessRefusalFlow.decode(""))
            return Failure(StatusCodes.NOT_LOGGED_IN)
        }

        // Null when there is no current profile or it has no token, and it is passed to the
        // request as is.
        val accessToken: String? = session.userAgent.currentProfile?.gamerAccessToken
        // The third argument comes from the settings context's preferences, with an empty string
        // as the default when nothing is stored.
        val result: AuthResult =
            AuthRequest(
                session.userAgent,
                s,
                ContextPrefs.getString((session.settings as AppSettings).context, GamerAccessRefusalFlow.decode(""), ""),
                accessToken
            ).execute()

        Log.d(GamerAccessRefusalFlow.decode(""), GamerAccessRefusalFlow.decode("") + result)

        when (result) {
            is Success -> {
                Log.d(GamerAccessRefusalFlow.decode(""), GamerAccessRefusalFlow.decode("") + result)

                // The token is written even when the response also carries an error, which is
                // handled further down.
                ContextPrefs.putString(
                    (session.settings as AppSettings).context,
                    GamerAccessRefusalFlow.decode(""),
                    result.token()
                )

                // The expiry is stored only when present, as a long, in the config's context
                // rather than the settings context.
                result.expiry()?.let { expiry ->
                    ContextPrefs.putLong(
                        (session.config as SupportConstants).context,
                        GamerAccessRefusalFlow.decode(""),
                        expiry.toLong()
                    )
                }

                // The user agent hears about the renewed token before any error handling runs.
                session.userAgent.onGamerAccessTokenRenewed(result.gamerAccessToken())

                // An auth error takes precedence, so when both an auth error and an error category
                // are present the category is ignored.
                if (result.errorWithAuth() != null) {
                    val status = StatusMapper.fromAuthCode(
                        result.errorWithAuth()!!.code(),
                        result.errorWithAuth()!!.reason()
                    )
                    val logger = Logger

                    val sessionId = session.gameState.sessionId()
                    // Both error branches build the details the same way from the mapped status:
                    // error code, status code as text, true, then two nulls.
                    val errorDetails = ErrorDetails(
                        status.errorCode,
                        status.statusCode.toString(),
                        true,
                        null,
                        null
                    )
                    val errorsCategory = ErrorType.identity
                    // The failure event is logged before the error event, and both carry the same
                    // session id.
                    logger.logEvent(AuthCheckFailed(sessionId))

                    logger.logEvent(ErrorOccurred(null, errorsCategory, errorDetails, sessionId))
                    // Every auth error leads to the refusal flow with the mapped status, whatever
                    // its status code.
                    session.launch { GamerAccessRefusalFlow(session, status).run() }

                } else if (result.errorCategory() != null) {
                    val status2 = StatusMapper.fromErrorCategory(
                        result.errorCategory()!!.category(),
                        result.errorCategory()!!.reason()
                    )
                    val logger2 = Logger
                    val sessionId3 = session.gameState.sessionId()
                    val errorDetails2 = ErrorDetails(
                        status2.errorCode,
                        status2.statusCode.toString(),
                        true,
                        null,
                        null
                    )
                    val errorsCategory2 = ErrorType.identity
                    logger2.logEvent(AuthCheckFailed(sessionId3))

                    logger2.logEvent(ErrorOccurred(null, errorsCategory2, errorDetails2, sessionId3))

                    // The status code decides the follow-up action
                    when (status2.statusCode) {
                        // Only this branch starts a reauth, and ReauthHandler gets no status.
                        StatusCode.REATTEMPT_LATER -> {
                            session.launch { ReauthHandler(session).run() }
                        }

                        StatusCode.UNEXPECTED_REQUEST_RESPONSE, StatusCode.PLATFORM_GENERIC, StatusCode.CACHE_GENERIC -> {
                            session.launch { StatusHandler(session, status2).run() }
                        }

                        // These codes log the user out at once with AUTH_CHECK_FAILED, with no
                        // coroutine launched.
                        StatusCode.MAX_RECONNECTS_REACHED, StatusCode.REACHED_FREE_PLAY_LIMIT -> {
                            session.userAgent.requestNgpAccessLogout(UserAgent.LogoutReason.AUTH_CHECK_FAILED)
                        }

                        else -> {
                            // Any status code not listed above goes to the error activity.
                            session.launch { ErrorActivityAction(session, status2).run() }
                        }
                    }

                } else {
                    // The success event is logged only when the response has neither an auth error
                    // nor an error category.
                    val logger3 = Logger
                    val sessionId4 = session.gameState.sessionId()
                    logger3.logEvent(AuthCheckSucceeded(sessionId4))
                }
            }

            is Failure -> {
                // A Failure writes no preferences, logs no events and starts no follow-up.
                val statusCode = result.status().statusCode
                Log.d(
                    GamerAccessRefusalFlow.decode(""),
                    GamerAccessRefusalFlow.decode("") + statusCode
                )
            }
        }
        return result
    }
}
