/*
 * Exercises the user agent end to end against the test backend. It covers password login with its
 * retry and account sync, sign-out followed by a new sign-in, and a sign-out by another game
 * noticed at the next start. It also covers profile refresh, profile selection with PINs, and the
 * session and gamer-profile fetches. Each test starts the SDK on a fresh platform. startSdk can be
 * called again within a test to model the game's next launch while the backend, and what the store
 * holds, stays up. Login requests are counted from the backend's received log.
 */
package com.netflix.mediaclient.service.user

import android.app.Activity
import app.auth.ProfileFetcher
import app.auth.SessionRepository
import app.drm.msl.DataAgent
import app.drm.msl.MslKeyExchangeAgent
import app.platform.AgentRegistry
import app.status.StatusCodes
import backend.Backend
import backend.graphQLBody
import backend.installAccounts
import backend.installGameAccess
import backend.installGraphQL
import backend.installMsl
import backend.installTelemetry
import backend.installWidevine
import backend.startSdk
import backend.stopWithPlatform
import com.netflix.games.NetflixGames
import com.netflix.mediaclient.service.NetflixPlatformImpl
import com.netflix.mediaclient.service.NetflixPlatformProvider
import com.netflix.mediaclient.StatusCode
import com.netflix.nfgsdk.internal.storage.NgpStoreApi
import device.DeviceDrm
import drm.DrmProvisioning
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

/** Password login, shared sign-out seen at start, profile list refresh, select profile, gamer profile and session check. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceDrm::class])
class UserAgentTest {
    private val backend = Backend()
    private val accounts = backend.installAccounts()
    private lateinit var userAgent: UserAgentImpl
    private lateinit var registry: AgentRegistry
    private lateinit var msl: MslKeyExchangeAgent

    init {
        backend.run { installMsl(); installWidevine(); installGameAccess(); installTelemetry(); installGraphQL(); start() }
    }

    @Before
    fun setUp() = startSdk()

    @After
    fun tearDown() = backend.stopWithPlatform()

    /** The game starts the SDK (again: a new platform, as at the game's next start). */
    private fun startSdk() {
        // Clearing the provider's platform and the DRM provisioning singleton makes the start
        // build new ones instead of reusing the previous start's.
        ReflectionHelpers.setStaticField(NetflixPlatformProvider::class.java, "platform", null)
        DrmProvisioning.instance = null
        userAgent = backend.startSdk(Robolectric.buildActivity(Activity::class.java).setup().get()) as UserAgentImpl
        registry = (NetflixGames.instance.platform as NetflixPlatformImpl).agentRegistry
        // The agent registered under DataAgent is cast to MslKeyExchangeAgent; tests use it to
        // check cached entries and to clear the session.
        msl = registry.getAgent(DataAgent::class.java) as MslKeyExchangeAgent
    }

    /**
     * Signs in the test account with the given password and fixed values for the remaining login
     * parameters.
     */
    private fun login(password: String) = runBlocking {
        userAgent.loginUser(LoginParams("ann@example.com", password, null, null, false, 0, null, null, null))
    }

    /**
     * Synchronises on the same list the backend records into while counting. Only GraphQL bodies
     * whose operationName is Login are counted.
     */
    private fun loginRequests() = synchronized(backend.received) { backend.received.count { graphQLBody(it)?.optString("operationName") == "Login" } }

    @Test
    fun passwordLoginIsRetriedOnceThenSyncsTheAccount() {
        assertEquals(StatusCode.AUTH_FAILED, login("wrong").statusCode)
        // A wrong password fails with AUTH_FAILED after two Login requests: the first try and one
        // retry.
        assertEquals(2, loginRequests())
        assertEquals(UserAgent.UserState.NO_PROFILE, userAgent.userState)

        assertEquals(StatusCodes.OK, login("secret-1"))
        // The right password succeeds on its first try, which adds one request for a total of 3.
        assertEquals(3, loginRequests())
        assertEquals(listOf("p-ann", "p-kid", "p-dee"), userAgent.allProfiles!!.map { it.profileGuid })
        assertEquals("p-ann", userAgent.getCurrentProfileGuid())
        // The MSL agent now holds a cached entry for the signed-in profile.
        assertEquals(true, msl.hasCachedEntry("p-ann"))
        // Membership inactive: no gamer identity, so the profile stays pending.
        assertEquals(UserAgent.UserState.PROFILE_PENDING, userAgent.userState)
    }

    @Test
    fun aSignInWhoseAccountSyncFailsReportsTheSyncFailure() {
        // With the MSL session cleared, the account sync after sign-in fails, and login reports
        // MSL_ERROR.
        msl.clearSession()
        assertEquals(StatusCode.MSL_ERROR, login("secret-1").statusCode)
    }

    @Test
    fun signingOutDropsTheProfileAndTheNextSignInWorks() {
        assertEquals(StatusCodes.OK, login("secret-1"))
        assertEquals(StatusCodes.OK, runBlocking { userAgent.logoutUser() })
        assertEquals(UserAgent.UserState.NO_PROFILE, userAgent.userState)
        // Signing out also drops the profile's cached MSL entry.
        assertEquals(false, msl.hasCachedEntry("p-ann"))

        assertEquals(StatusCodes.OK, login("secret-1"))
        assertEquals("p-ann", userAgent.getCurrentProfileGuid())
    }

    @Test
    fun aSignOutInAnotherGameEndsTheSessionAtTheNextStart() {
        login("secret-1")
        // With nothing in the logout store, a second start keeps the signed-in profile.
        startSdk()
        assertEquals("p-ann", userAgent.getCurrentProfileGuid())

        registry.ngpStoreApi.writeLogoutStore(NgpStoreApi.LogoutStoreBlob().apply {
            writer = "game-b"
            // Written as another game, with a time just after now, so it is newer than this
            // sign-in.
            sharedSignOutTime = System.currentTimeMillis() + 1
        })
        // The next start reads that blob, ends the session and leaves no profile.
        startSdk()
        assertEquals(UserAgent.UserState.NO_PROFILE, userAgent.userState)
    }

    @Test
    fun profileRefreshBringsTheGamerIdentityOnceTheMembershipIsActive() {
        login("secret-1")
        assertEquals(StatusCodes.OK, runBlocking { userAgent.refreshProfiles() })
        // Before activation the refresh succeeds, but there is still no gamer identity, so the
        // state stays PROFILE_PENDING.
        assertEquals(UserAgent.UserState.PROFILE_PENDING, userAgent.userState)

        accounts.activate("ann@example.com")
        assertEquals(StatusCodes.OK, runBlocking { userAgent.refreshProfiles() })
        // After activation, the refresh brings the profile's gamer access token, and the state
        // moves to LOGGED_IN.
        assertEquals("access-p-ann", userAgent.currentProfile!!.gamerAccessToken)
        assertEquals(UserAgent.UserState.LOGGED_IN, userAgent.userState)
    }

    @Test
    fun anotherProfileOfTheAccountIsSelectedAndAPinLockedOneNeedsItsPin() = runBlocking {
        accounts.activate("ann@example.com")
        login("secret-1")
        // A profile without a PIN lock is selected with a null PIN.
        assertEquals(StatusCodes.OK, userAgent.selectProfile("p-dee", null).status)
        assertEquals("p-dee", userAgent.getCurrentProfileGuid())
        // A wrong PIN returns WRONG_PIN and leaves the current profile unchanged.
        assertEquals(StatusCodes.WRONG_PIN, userAgent.selectProfile("p-kid", "1111").status)
        assertEquals("p-dee", userAgent.getCurrentProfileGuid())

        assertEquals(StatusCodes.OK, userAgent.selectProfile("p-kid", "4321").status)
        assertEquals("p-kid", userAgent.getCurrentProfileGuid())
        assertEquals(UserAgent.UserState.LOGGED_IN, userAgent.userState)
    }

    @Test
    fun gamerProfileNeedsAnActiveMembershipAndTheSessionCheckASignIn() = runBlocking {
        val graphQL = registry.graphQLRepository
        // Before any sign-in, the session check fails with GENERIC_FAILURE.
        assertEquals(StatusCodes.GENERIC_FAILURE, SessionRepository(graphQL).fetchOnIo())
        login("secret-1")
        assertEquals(StatusCodes.OK, SessionRepository(graphQL).fetchOnIo())
        val refused = ProfileFetcher(graphQL, "title-1", "device-1").fetch()
        // Without an active membership, the fetch returns no profile and a message giving the
        // reason.
        assertEquals(null to "membership inactive", refused.profileInfo to refused.message)

        accounts.activate("ann@example.com")
        val gamer = ProfileFetcher(graphQL, "title-1", "device-1").fetch().profileInfo!!
        // Once the membership is active, the gamer profile id, access token and player id all come
        // from the backend's account.
        assertEquals(listOf("gamer-p-ann", "access-p-ann", "acc-1"), listOf(gamer.gamerProfileId, gamer.accessToken, gamer.playerId))
    }
}
