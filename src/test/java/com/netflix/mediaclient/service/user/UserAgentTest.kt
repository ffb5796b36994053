package com.netflix.mediaclient.service.user

import app.auth.ProfileFetcher
import app.auth.SessionRepository
import app.drm.msl.MslCoreConfig
import app.drm.msl.MslKeyExchangeAgent
import app.drm.msl.MslSessionManager
import app.drm.widevine.WidevineSetup
import app.events.upload.EventLogger
import app.events.upload.ManagerCompanion
import app.events.upload.TelemetryPlatform
import app.msl.MslClient
import app.platform.AgentRegistry
import app.status.StatusCodes
import backend.Backend
import backend.graphQLBody
import backend.installAccounts
import backend.installGraphQL
import backend.installMsl
import backend.installWidevine
import com.android.volley.Request
import com.netflix.mediaclient.StatusCode
import com.netflix.nfgsdk.internal.PlatformClientContext
import com.netflix.nfgsdk.internal.storage.NgpStoreApi
import config.MslClientSettings
import device.DeviceDrm
import drm.DrmErrorReporter
import drm.DrmProvisioning
import graphql.SupportConstants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import net.norvivia.NetworkClient
import network.RequestClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import overrides.EndpointOverride
import reporting.ErrorEventSink
import device.AndroidKeyStoreStandIn
import transport.DeviceIdentity
import transport.StringDecryptor

/** J13 password login, J18 shared sign-out seen at start, J16 profile list refresh, J17 select profile, J20 gamer profile and session check. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceDrm::class])
class UserAgentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val platformContext = PlatformClientContext(app, "1.0")
    private val backend = Backend().start()
    private val accounts = backend.installAccounts()
    private val registry = AgentRegistry(platformContext, emptyList()).apply {
        backend.installGraphQL()
        graphQLRepository = SupportConstants(DeviceIdentity(StringDecryptor(backend.url("/graphql"), NetworkClient(app))), null)
    }
    private val reporter = DrmErrorReporter(app, ErrorEventSink())
    private val drm = WidevineSetup(platformContext, emptyList(), reporter, Dispatchers.Unconfined)
    private val msl = MslKeyExchangeAgent(platformContext, reporter, emptyList<String>())
    private val userAgent = UserAgentImpl(platformContext, emptyList())

    @Before
    fun setUp() {
        AndroidKeyStoreStandIn.install()
        backend.installMsl()
        backend.installWidevine()
        DeviceDrm.provisioningUrl = backend.url("/provision")
        EndpointOverride.url = backend.url("/")
        drm.attach(registry)
        msl.attach(registry)
        userAgent.attach(registry)
        ManagerCompanion(platformContext, TelemetryPlatform(), emptyList<String>()).apply {
            attach(registry)
            eventLogger = EventLogger(app, registry)
        }
        assertEquals(StatusCodes.OK, drm.queryDrmInfo())
        assertEquals(StatusCodes.OK, runBlocking { drm.runProvisioning() })
        val settings = MslClientSettings(platformContext, emptyList<Any>(), { _, _ -> throw UnsupportedOperationException() },
            object : RequestClient { override fun add(request: Request<*>) {} })
        msl.mslClient = MslClient(MslCoreConfig(drm), MslSessionManager(app, userAgent, settings, reporter, registry.connectionTracker))
        // The session set up as the platform's start does: the anonymous user's token, moved to the profile at sign-in.
        msl.ensureSession()
    }

    @After
    fun tearDown() {
        DeviceDrm.reset()
        DrmProvisioning.instance = null
        EndpointOverride.url = null
        backend.stop()
    }

    /** The MSL agent sends a message as [identity]: the device then holds its credentials. */
    private fun signInMsl(identity: String) {
        msl.sendRequest(identity, "{}".toByteArray(), true)
    }

    private fun login(password: String) = runBlocking {
        userAgent.loginUser(LoginParams("ann@example.com", password, null, null, false, 0, null, null, null))
    }

    private fun loginRequests() = synchronized(backend.received) { backend.received.count { graphQLBody(it)?.optString("operationName") == "Login" } }

    @Test
    fun passwordLoginIsRetriedOnceThenSyncsTheAccount() {
        assertEquals(StatusCode.AUTH_FAILED, login("wrong").statusCode)
        assertEquals(2, loginRequests())
        assertEquals(UserAgent.UserState.NO_PROFILE, userAgent.userState)

        assertEquals(StatusCodes.OK, login("secret-1"))
        assertEquals(3, loginRequests())
        assertEquals(listOf("p-ann", "p-kid"), userAgent.allProfiles!!.map { it.profileGuid })
        assertEquals("p-ann", userAgent.getCurrentProfileGuid())
        assertEquals(true, msl.hasCachedEntry("p-ann"))
        // Membership inactive: no gamer identity, so the profile stays pending.
        assertEquals(UserAgent.UserState.PROFILE_PENDING, userAgent.userState)
    }

    @Test
    fun aSignInWhoseAccountSyncFailsReportsTheSyncFailure() {
        msl.clearSession()
        assertEquals(StatusCode.MSL_ERROR, login("secret-1").statusCode)
    }

    @Test
    fun signingOutDropsTheProfileAndTheNextSignInWorks() {
        assertEquals(StatusCodes.OK, login("secret-1"))
        assertEquals(StatusCodes.OK, runBlocking { userAgent.logoutUser() })
        assertEquals(UserAgent.UserState.NO_PROFILE, userAgent.userState)
        assertEquals(false, msl.hasCachedEntry("p-ann"))

        assertEquals(StatusCodes.OK, login("secret-1"))
        assertEquals("p-ann", userAgent.getCurrentProfileGuid())
    }

    @Test
    fun aSignOutInAnotherGameEndsTheSessionAtTheNextStart() {
        login("secret-1")
        userAgent.start()
        assertEquals("p-ann", userAgent.getCurrentProfileGuid())

        registry.ngpStoreApi.writeLogoutStore(NgpStoreApi.LogoutStoreBlob().apply {
            writer = "game-b"
            sharedSignOutTime = System.currentTimeMillis() + 1
        })
        userAgent.start()
        assertEquals(UserAgent.UserState.NO_PROFILE, userAgent.userState)
    }

    @Test
    fun profileRefreshBringsTheGamerIdentityOnceTheMembershipIsActive() {
        login("secret-1")
        assertEquals(StatusCodes.OK, runBlocking { userAgent.refreshProfiles() })
        assertEquals(UserAgent.UserState.PROFILE_PENDING, userAgent.userState)

        accounts.activate("ann@example.com")
        assertEquals(StatusCodes.OK, runBlocking { userAgent.refreshProfiles() })
        assertEquals("access-p-ann", userAgent.currentProfile!!.gamerAccessToken)
        assertEquals(UserAgent.UserState.LOGGED_IN, userAgent.userState)
    }

    @Test
    fun selectingAPinLockedProfileNeedsItsPin() = runBlocking {
        accounts.activate("ann@example.com")
        login("secret-1")
        assertEquals(StatusCodes.PROFILE_NOT_ALLOWED, userAgent.selectProfile("p-kid", "4321").status)
        signInMsl("p-kid")
        assertEquals(StatusCodes.WRONG_PIN, userAgent.selectProfile("p-kid", "1111").status)
        assertEquals("p-ann", userAgent.getCurrentProfileGuid())

        assertEquals(StatusCodes.OK, userAgent.selectProfile("p-kid", "4321").status)
        assertEquals("p-kid", userAgent.getCurrentProfileGuid())
        assertEquals(UserAgent.UserState.LOGGED_IN, userAgent.userState)
    }

    @Test
    fun gamerProfileNeedsAnActiveMembershipAndTheSessionCheckASignIn() = runBlocking {
        val graphQL = registry.graphQLRepository
        assertEquals(StatusCodes.GENERIC_FAILURE, SessionRepository(graphQL).fetchOnIo())
        login("secret-1")
        assertEquals(StatusCodes.OK, SessionRepository(graphQL).fetchOnIo())
        val refused = ProfileFetcher(graphQL, "title-1", "device-1").fetch()
        assertEquals(null to "membership inactive", refused.profileInfo to refused.message)

        accounts.activate("ann@example.com")
        val gamer = ProfileFetcher(graphQL, "title-1", "device-1").fetch().profileInfo!!
        assertEquals(listOf("gamer-p-ann", "access-p-ann", "acc-1"), listOf(gamer.gamerProfileId, gamer.accessToken, gamer.playerId))
    }
}
