package app.msl

import android.app.Application
import app.crypto.BaseError
import app.drm.msl.MslCoreConfig
import app.drm.msl.MslSessionManager
import app.drm.widevine.WidevineSetup
import app.msl.request.MslRequestAttempt
import app.platform.AgentRegistry
import app.status.StatusCodes
import backend.Backend
import backend.MslServer
import backend.installMsl
import backend.installWidevine
import com.android.volley.Request
import com.netflix.mediaclient.service.AgentReadyListener
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.msl.MslCryptoException
import com.netflix.msl.MslErrorException
import com.netflix.nfgsdk.internal.PlatformClientContext
import config.MslClientSettings
import device.DeviceDrm
import drm.DrmErrorReporter
import drm.DrmProvisioning
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import network.RequestClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowProcess
import overrides.EndpointOverride
import reporting.ErrorEventSink

/** J7 message security and J8 provisioning, through the SDK's DRM setup and MSL client against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceDrm::class])
class MslTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val backend = Backend().start()
    private val msl: MslServer = backend.installMsl()
    private val provisioning = backend.installWidevine()
    private val platformContext = PlatformClientContext(app, "test")
    private val registry = AgentRegistry(platformContext, emptyList())
    private val reporter = DrmErrorReporter(app, ErrorEventSink())
    private val setup = WidevineSetup(platformContext, emptyList(), reporter, Dispatchers.Unconfined)
    private var loggedOut = 0
    private val userAgent = object : UserAgent {
        override val agentName = "user"
        override val dependencies: Collection<String> = emptyList()
        override fun isInitCalled() = true
        override fun isReady() = true
        override fun addDependencyResolved(name: String?) = true
        override fun addListener(listener: AgentReadyListener) {}
        override fun requestMslLogout() { loggedOut++ }
        override val userState = UserAgent.UserState.NO_PROFILE
        override val currentProfile: com.netflix.mediaclient.servicemgr.interface_.user.UserProfile? = null
        override val isUserLoggedIn = false
        override val graphQLRepository get() = error("not used")
        override fun getCurrentProfileGuid(): String? = null
        override fun isCurrentProfileActivated() = false
        override fun requestNgpAccessLogout(reason: UserAgent.LogoutReason) {}
        override fun onGamerAccessTokenRenewed(token: String?) {}
        override fun getNgpLoginConfiguration(callback: UserAgent.NgpLoginConfigCallback) {}
    }

    @Before
    fun setUp() {
        DeviceDrm.provisioningUrl = backend.url("/provision")
        EndpointOverride.url = backend.url("/")
        setup.attach(registry)
    }

    @After
    fun tearDown() {
        DeviceDrm.reset()
        DrmProvisioning.instance = null
        EndpointOverride.url = null
        backend.stop()
    }

    private fun client(): MslClient {
        val settings = MslClientSettings(platformContext, emptyList<Any>(), { _, _ -> throw UnsupportedOperationException() },
            object : RequestClient { override fun add(request: Request<*>) {} })
        return MslClient(MslCoreConfig(setup), MslSessionManager(app, userAgent, settings, reporter, registry.connectionTracker))
    }

    private fun provisioned(): MslClient {
        assertEquals(StatusCodes.OK, setup.queryDrmInfo())
        assertEquals(StatusCodes.OK, runBlocking { setup.runProvisioning() })
        return client()
    }

    /** Sends the body; the answer is the server's echo of what it decrypted. */
    private fun send(client: MslClient, identity: String?, body: String): Map<String, Any?> {
        val reply = MslRequestAttempt(client).send(identity, client.createRequest(body.toByteArray()), emptyList<Any>())
        return reply.getJsonObject("payload").getJsonObject("echo").map
    }

    @Test
    fun provisionsThenExchangesKeysAndKeepsTheSessionAcrossARestart() {
        val client = provisioned()
        assertEquals(listOf(DeviceDrm.deviceId), provisioning.provisioned)
        assertEquals(mapOf("q" to 1), send(client, "profile-1", """{"q":1}"""))
        assertEquals(1, msl.keyExchanges.size)
        val token = client.store.masterToken
        assertTrue(client.store.find("profile-1") != null)

        val restarted = client()
        assertEquals(token, restarted.store.masterToken)
        assertEquals(mapOf("q" to 2), send(restarted, "profile-1", """{"q":2}"""))
        assertEquals(1, msl.keyExchanges.size)
    }

    @Test
    fun provisioningAlreadyDoneNeedsNoServer() {
        DeviceDrm.provisioned = true
        assertEquals(StatusCodes.OK, runBlocking { setup.runProvisioning() })
        assertTrue(provisioning.provisioned.isEmpty())
    }

    @Test
    fun provisioningRefusedIsABadRequest() {
        provisioning.refuse = true
        assertEquals(StatusCodes.BAD_REQUEST, runBlocking { setup.runProvisioning() })
    }

    @Test
    fun expiredOrUntrustedTokensLeadToANewKeyExchange() {
        val client = provisioned()
        send(client, null, "{}")
        msl.forgetSessions()
        val refused = assertThrows(MslErrorException::class.java) { send(client, null, "{}") }
        assertEquals(BaseError.KEYX_REQUIRED, refused.a)
        assertNull(client.store.masterToken)

        msl.masterTokenSeconds = 1
        assertEquals(emptyMap<String, Any?>(), send(client, null, "{}"))
        val shortLived = client.store.masterToken
        Thread.sleep(1100)
        send(client, null, "{}")
        assertNotEquals(shortLived.length, client.store.masterToken.length)
        assertEquals(3, msl.keyExchanges.size)
    }

    @Test
    fun aReplyWithABadSignatureIsRefused() {
        val client = provisioned()
        send(client, null, "{}")
        msl.spoilSignature = true
        val error = assertThrows(MslCryptoException::class.java) { send(client, null, "{}") }
        assertEquals(BaseError.RESPONSE_SIGNATURE_INVALID, error.error)
    }

    @Test
    fun serverSentActionsRun() {
        val client = provisioned()
        send(client, "profile-1", "{}")
        msl.pendingActions += 204055
        send(client, "profile-1", "{}")
        assertTrue(client.store.masterToken != null)

        msl.pendingActions += 106030
        send(client, "profile-1", "{}")
        assertEquals(1, loggedOut)
        assertNull(client.store.masterToken)
        assertTrue(client.store.entriesByIdentity.isEmpty())

        msl.pendingActions += 106046
        send(client, null, "{}")
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()))
    }
}
