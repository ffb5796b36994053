/*
 * Not yet compiled (src/test/pending): the live channel's files wait in build/pending-sources.txt for
 * MslKeyExchangeAgent (its mslClient and logErrorEvent), DrmAgent and NetflixPlatformProvider. This test
 * passed (4 of 4) in a copy of the tree where those were replaced by minimal forms: MslKeyExchangeAgent
 * holding a client that signs with HMAC-SHA256 of its key (ShimClient), MslEnvironment.wsUrl as the
 * socket's endpoint setting, and the test's own UserAgent. Point those at the real agents when they come in.
 */
package app.socket

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import app.action.Action
import app.drm.msl.MslKeyExchangeAgent
import app.drm.msl.ShimClient
import app.drm.widevine.MslEnvironment
import app.eventbatch.EventBatcher2
import app.flow.JsonPayload
import app.flow.SessionConfig
import app.flow.SharedFlowAgent
import app.platform.AgentRegistry
import app.session.SessionEvent
import backend.Backend
import backend.LiveChannel
import backend.installGraphQL
import backend.installLiveChannel
import com.netflix.mediaclient.service.AgentReadyListener
import com.netflix.mediaclient.service.user.GameUserManager
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.nfgsdk.internal.PlatformClientContext
import com.netflix.nfgsdk.internal.graphql.api.GraphQLRepository
import graphql.SupportConstants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import net.norvivia.NetworkClient
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import tracking.ConnectionTracker
import transport.DeviceIdentity
import transport.StringDecryptor
import java.security.MessageDigest
import java.time.Duration
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** The live channel (J31, J32) against the backend stand-in's websocket. */
@RunWith(RobolectricTestRunner::class)
class LiveChannelTest {
    private val app = RuntimeEnvironment.getApplication()
    private val sessionKey = ByteArray(32) { (it * 7).toByte() }
    private var signatureValid = true
    private val backend = Backend()
    private val channel: LiveChannel = backend.installLiveChannel { key, challenge, signature ->
        signatureValid && MessageDigest.isEqual(hmac(Base64.getDecoder().decode(key), challenge), signature)
    }.also { backend.installGraphQL(); backend.start() }
    private val context = PlatformClientContext(app, "1.0")
    private val platformAgent = NetflixPlatformAgent(context, emptyList<Any>())
    private val client: ReconnectingSocketClient

    init {
        MslEnvironment.wsUrl = backend.url("/live").replace("http", "ws")
        val user = object : UserAgent {
            override val graphQLRepository: GraphQLRepository =
                SupportConstants(DeviceIdentity(StringDecryptor(backend.url("/graphql"), NetworkClient(app))), null)
            override fun isCurrentProfileActivated() = true
            override fun addListener(listener: GameUserManager.UserListener?) {}
            override val agentName = "user"
            override val dependencies = emptyList<String>()
            override fun isInitCalled() = true
            override fun isReady() = true
            override fun addDependencyResolved(name: String?) = false
            override fun addListener(listener: AgentReadyListener) {}
        }
        client = ReconnectingSocketClient(
            app, Handler(Looper.getMainLooper()), "device-1", user, MslKeyExchangeAgent(ShimClient(sessionKey)),
            ConnectionTracker(app), platformAgent.eventQueue, Dispatchers.IO,
        )
        platformAgent.socketClient = client
    }

    @After
    fun stop() {
        val socket = client.socket
        client.disconnect("test over", false)
        socket?.cancel()
        backend.stop()
    }

    private fun hmac(key: ByteArray, data: ByteArray) =
        Mac.getInstance("HmacSHA256").run { init(SecretKeySpec(key, "HmacSHA256")); doFinal(data) }

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    /** The SDK's network callback; the system service it registers with is named by a hidden string, so the test calls it. */
    private val network by lazy { NetworkChangeCallback(client) }

    /** Starts the client and lets the network come up, as the system tells a newly registered callback. */
    private fun connect() {
        client.start()
        network.onAvailable(ShadowNetwork.newInstance(1))
        waitFor("the handshake's acknowledgement") { client.connectionState.status == ConnectionStatus.READY }
    }

    @Test
    fun signedHandshakeIsAcknowledgedKeptAliveAndReconnectedAfterClose() {
        connect()
        assertEquals(1, channel.accepted)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
        waitFor("the pong") { client.pingCounter.ping == 1 }
        assertEquals(1, channel.pings)
        assertEquals(ConnectionStatus.READY, client.connectionState.status)

        channel.close()
        waitFor("the second handshake") { channel.accepted == 2 && client.connectionState.status == ConnectionStatus.READY }

        network.onLost(ShadowNetwork.newInstance(1))
        assertEquals(ConnectionStatus.DISCONNECTED, client.connectionState.status)
        network.onAvailable(ShadowNetwork.newInstance(1))
        waitFor("the handshake after the network came back") { channel.accepted == 3 && client.connectionState.status == ConnectionStatus.READY }
    }

    @Test
    fun failedOpeningsAreRetriedFourTimesThenBackedOff() {
        channel.down = true
        client.start()
        network.onAvailable(ShadowNetwork.newInstance(1))
        waitFor("four attempts") { channel.attempts == 4 && client.scheduledReconnect != null }
        Thread.sleep(300)
        assertEquals(4, channel.attempts)

        channel.down = false
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        waitFor("the handshake after the backoff") { client.connectionState.status == ConnectionStatus.READY }
        assertEquals(5, channel.attempts)
    }

    @Test
    fun refusedHandshakesStopAtTheRateLimit() {
        signatureValid = false
        client.start()
        network.onAvailable(ShadowNetwork.newInstance(1))
        waitFor("ten refusals") { channel.refused == 10 }
        Thread.sleep(500)
        assertEquals(10, channel.refused)
        assertEquals(11, client.rateLimiter.count)
        assertEquals(0, channel.accepted)
    }

    @Test
    fun subscriptionIsSentAcknowledgedPushedToAndRemoved() = runBlocking {
        val flowAgent = SharedFlowAgent(context, emptyList<Any>(), SessionConfig(true, 1000L, false, false), Dispatchers.IO + SupervisorJob())
        val registry = AgentRegistry(context, emptyList())
        platformAgent.attach(registry)
        flowAgent.attach(registry)
        flowAgent.start()
        connect()

        val action = Action("scores", JsonPayload(JSONObject().put("game", "g1")))
        val received = Channel<Any?>(Channel.UNLIMITED)
        val subscriber = launch(Dispatchers.IO) { flowAgent.flowFor(action).collect { received.send(it) } }
        val batch = channel.nextBatch()!!
        val event = batch.getJSONArray("events").getJSONObject(0)
        assertEquals("scores", event.getString("key"))
        assertEquals("g1", event.getJSONObject("data").getString("game"))

        val batcher = platformAgent.eventQueue.listeners.single() as EventBatcher2
        waitFor("the acknowledgement's key") { batcher.findItem("sub-1") != null }
        channel.push("sub-1", JSONObject().put("score", 42))
        val pushed = withTimeout(10_000) { received.receive() } as SessionEvent
        assertEquals(action, pushed.request)
        assertEquals(42, JSONObject(pushed.data).getInt("score"))

        assertFalse(batcher.dispatch("{not json"))
        assertFalse(batcher.dispatch(JSONObject().put("type", "event").put("key", "sub-9").toString()))

        subscriber.cancel()
        waitFor("the subscription's removal") { batcher.findItem("sub-1") == null }
        channel.close()
        waitFor("the reconnection") { channel.accepted == 2 && client.connectionState.status == ConnectionStatus.READY }
        assertNull(channel.nextBatch(1))
    }
}
