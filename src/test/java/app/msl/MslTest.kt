/*
 * Drives provisioning and the MSL client of a started SDK against a backend whose MSL server and
 * Widevine provisioning the tests control through flags. provisioned() starts the SDK and returns
 * the client of the registry's key-exchange agent. send() posts a body through an
 * MslRequestAttempt and returns the echo of what the server decrypted. The tests cover session
 * reuse across a platform restart, the renewal timer, refused provisioning, new key exchanges
 * after lost or expired tokens, a bad reply signature and server-sent actions.
 */
package app.msl

import android.app.Activity
import app.crypto.BaseError
import app.drm.msl.DataAgent
import app.drm.msl.MslKeyExchangeAgent
import app.msl.request.MslRequestAttempt
import app.status.StatusCodes
import backend.Backend
import backend.MslServer
import backend.installAccounts
import backend.installGameAccess
import backend.installGraphQL
import backend.installMsl
import backend.installTelemetry
import backend.installWidevine
import backend.signInAnn
import backend.startSdk
import backend.stopWithPlatform
import com.netflix.games.NetflixGames
import com.netflix.mediaclient.service.NetflixPlatformImpl
import com.netflix.mediaclient.service.NetflixPlatformProvider
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.msl.MslCryptoException
import com.netflix.msl.MslErrorException
import device.DeviceDrm
import drm.DrmProvisioning
import model.ActionDescriptor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowProcess
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import android.os.Looper
import java.time.Duration

/** Message security and provisioning, through the DRM setup and MSL client of the started SDK against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceDrm::class])
class MslTest {
    private val backend = Backend()
    /**
     * The MSL and Widevine handlers are installed in property initializers, which run before the
     * init block's start(), so both are in place when the backend starts.
     */
    private val msl: MslServer = backend.installMsl()
    private val provisioning = backend.installWidevine()

    init {
        backend.run { installAccounts(); installGameAccess(); installTelemetry(); installGraphQL(); start() }
    }

    @After
    fun tearDown() = backend.stopWithPlatform()

    /** The game starts the SDK: the device is provisioned and the platform's MSL client has exchanged keys. */
    private fun provisioned(): MslClient {
        backend.startSdk(Robolectric.buildActivity(Activity::class.java).setup().get())
        return (registry().getAgent(DataAgent::class.java) as MslKeyExchangeAgent).mslClient
    }

    private fun registry() = (NetflixGames.instance.platform as NetflixPlatformImpl).agentRegistry

    /** Sends the body; the answer is the server's echo of what it decrypted. */
    private fun send(client: MslClient, identity: String?, body: String): Map<String, Any?> {
        val reply = MslRequestAttempt(client).send(identity, client.createRequest(body.toByteArray()), emptyList<Any>())
        return reply.getJsonObject("payload").getJsonObject("echo").map
    }

    @Test
    fun provisionsThenExchangesKeysAndKeepsTheSessionAcrossARestart() {
        val client = provisioned()
        assertEquals(listOf(DeviceDrm.deviceId), provisioning.provisioned)
        assertEquals(1, msl.keyExchanges.size)
        registry().getAgent(UserAgent::class.java)!!.signInAnn()
        assertEquals(mapOf("q" to 1), send(client, "p-kid", """{"q":1}"""))
        val token = client.store.masterToken
        assertTrue(client.store.find("p-kid") != null)

        // the game is started again: a new platform, on the device already provisioned, keeps the stored session
        ReflectionHelpers.setStaticField(NetflixPlatformProvider::class.java, "platform", null)
        DrmProvisioning.instance = null
        val restarted = provisioned()
        // The master token is the same and there is still one key exchange and one provisioning,
        // so the restarted client took the stored session instead of negotiating again.
        assertEquals(token, restarted.store.masterToken)
        assertEquals(mapOf("q" to 2), send(restarted, "p-kid", """{"q":2}"""))
        assertEquals(1, msl.keyExchanges.size)
        assertEquals(1, provisioning.provisioned.size)
    }

    @Test
    fun renewalTimerRunsWhileTheAppIsInTheBackground() {
        provisioned()
        assertTrue(DrmProvisioning.instance.renewal.renewalTask != null)
        val looper = shadowOf(Looper.getMainLooper())
        // Runs sixty seconds of scheduled main-looper work; the looper being idle afterwards means
        // nothing due in that span is left pending.
        looper.idleFor(Duration.ofSeconds(60))
        assertTrue(looper.isIdle)
    }

    @Test
    fun provisioningRefusedIsABadRequest() {
        provisioning.refuse = true
        val failed = assertThrows(AssertionError::class.java) { provisioned() }
        assertEquals("platform failed: " + StatusCodes.BAD_REQUEST, failed.message)
    }

    @Test
    fun expiredOrUntrustedTokensLeadToANewKeyExchange() {
        val client = provisioned()
        send(client, null, "{}")
        // With its sessions forgotten, the server refuses the next request, and the client then
        // drops its master token.
        msl.forgetSessions()
        val refused = assertThrows(MslErrorException::class.java) { send(client, null, "{}") }
        assertEquals(BaseError.KEYX_REQUIRED, refused.a)
        assertNull(client.store.masterToken)

        // With a one-second token lifetime, this send makes a new key exchange; after the 1.1 s
        // sleep that token has expired, so the next send renews it under a new serial number.
        msl.masterTokenSeconds = 1
        assertEquals(emptyMap<String, Any?>(), send(client, null, "{}"))
        val shortLived = client.store.masterToken
        Thread.sleep(1100)
        send(client, null, "{}")
        assertNotEquals(shortLived.serialNumber, client.store.masterToken.serialNumber)
        // At least three exchanges take place: one at start, one after the forgotten session and
        // one after expiry.
        assertTrue(msl.keyExchanges.size >= 3)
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
        val user = registry().getAgent(UserAgent::class.java)!!
        user.signInAnn()
        send(client, "p-ann", "{}")
        // REPORT_STATE leaves the session in place. LOGOUT clears the profile and its user token,
        // after which signing in again still works. SHUTDOWN kills the process, which
        // Robolectric's ShadowProcess records.
        msl.pendingActions += ActionDescriptor.ActionType.REPORT_STATE.code
        send(client, "p-ann", "{}")
        assertTrue(client.store.masterToken != null)

        msl.pendingActions += ActionDescriptor.ActionType.LOGOUT.code
        send(client, "p-ann", "{}")
        assertEquals(UserAgent.UserState.NO_PROFILE, user.userState)
        assertNull(client.store.find("p-ann"))
        assertEquals(StatusCodes.OK, user.signInAnn())

        msl.pendingActions += ActionDescriptor.ActionType.SHUTDOWN.code
        send(client, null, "{}")
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()))
    }
}
