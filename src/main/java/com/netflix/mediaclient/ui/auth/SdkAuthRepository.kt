/*
 * Runs the sign-in screens' account calls on the user agent in the running platform's agent
 * registry. The agent is looked up again on every access, so no agent is held between calls. When
 * no platform or agent is registered, each call returns StatusCodes.UNAVAILABLE and empty data
 * instead of failing. Callback-based agent calls become suspending calls or a flow: the login
 * configuration suspends until one of its two callbacks resumes it, and the signed-in state is a
 * cold flow that registers a listener on the user manager.
 */
package com.netflix.mediaclient.ui.auth

import app.status.StatusCodes
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.service.NetflixPlatformProvider
import com.netflix.mediaclient.service.user.GameUserManager
import com.netflix.mediaclient.service.user.LoginParams
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.mediaclient.ui.api.ProfilesResult
import com.netflix.nfgsdk.internal.graphql.data.NgpLoginConfigurationQuery
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** The sign-in screens' account calls, made on the running platform's user agent. */
class SdkAuthRepository : AuthRepository {
    private val userAgent: UserAgent?
        get() = NetflixPlatformProvider.getNetflixPlatform()?.agentRegistry?.getAgent(UserAgent::class.java)

    /**
     * Only a user agent that is also a GameUserManager can log in, refresh or select profiles; any
     * other agent gives null here, and those calls fall back to UNAVAILABLE.
     */
    private val userManager: GameUserManager?
        get() = userAgent as? GameUserManager

    /** Signed in now, and again after each profile refresh that the user manager reports to its callback. */
    private val _isLoggedInFlow: Flow<Boolean> by lazy {
        // lazy builds the flow object once, but callbackFlow runs this block again for each
        // collector, so every collection registers the callback on the user manager again.
        callbackFlow {
            val gameUserManagerCallback = object : GameUserManager.UserListenerAdapter() {
                override fun onRefreshProfilesComplete(status: Status) {
                    // trySend is used because this listener is not a suspending context; the
                    // signed-in state is read fresh and the status passed in is ignored.
                    trySend(userAgent?.isUserLoggedIn == true)
                }
            }
            userManager?.setCallback(gameUserManagerCallback)
            // The current state is emitted first, so a collector that only takes first(), as the
            // view model does, gets an answer without waiting for a refresh.
            send(userAgent?.isUserLoggedIn == true)
            // Keeps the flow open until its collector cancels.
            awaitClose()
        }
    }

    override fun loggedInStatusFlow(): Flow<Boolean> = _isLoggedInFlow

    override suspend fun fetchLoginConfig(): AuthRepository.FetchLoginConfigResult {
        val agent = userAgent ?: return AuthRepository.FetchLoginConfigResult(StatusCodes.UNAVAILABLE, null)
        // Suspends until one of the two callbacks resumes it; a second resume of the same
        // continuation throws, so each callback may fire at most once per request.
        return suspendCoroutine { continuation ->
            agent.getNgpLoginConfiguration(object : UserAgent.NgpLoginConfigCallback {
                override fun onLoginConfigSuccess(response: NgpLoginConfigurationQuery.Data) =
                    continuation.resume(AuthRepository.FetchLoginConfigResult(StatusCodes.OK, response))

                override fun onLoginConfigFail(res: Status) =
                    continuation.resume(AuthRepository.FetchLoginConfigResult(res, null))
            })
        }
    }

    override suspend fun login(loginParams: LoginParams): Status = userManager?.loginUser(loginParams) ?: StatusCodes.UNAVAILABLE

    override suspend fun refreshProfiles(): Status = userManager?.refreshProfiles() ?: StatusCodes.UNAVAILABLE

    override suspend fun getProfilesList(): ProfilesResult {
        val manager = userManager ?: return ProfilesResult(StatusCodes.UNAVAILABLE, emptyList(), null)
        // A null profile list becomes an empty list with status OK, so the status alone does not
        // tell an empty account from a list that was never loaded.
        return ProfilesResult(StatusCodes.OK, manager.allProfiles?.toList().orEmpty(), manager.currentProfile)
    }

    override suspend fun selectProfile(profileGuid: String, pin: String): UserAgent.ProfileSelectionResult =
        userManager?.selectProfile(profileGuid, pin) ?: UserAgent.ProfileSelectionResult(StatusCodes.UNAVAILABLE, null)
}
