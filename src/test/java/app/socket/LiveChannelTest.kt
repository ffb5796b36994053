/*
 * Exercises the platform websocket client against a backend live channel that checks each
 * handshake's signature with the MSL server's session keys. Before each test the SDK starts, an
 * active account signs in and selects a profile, the socket client is taken from the platform
 * agent, and logged events are collected as JSON strings. After each test the client disconnects,
 * its socket is cancelled and the backend stops. The network callback is driven by hand, and
 * waitFor idles the main looper between polls so that posted work and timers run.
 */
package app.socket

import android.app.Activity
import android.net.ConnectivityManager
import android.os.Looper
import app.action.Action
import app.eventbatch.SubscriptionChannel
import app.flow.JsonPayload
import app.flow.SharedFlowAgent
import app.platform.AgentRegistry
import app.session.SessionEvent
import backend.Backend
import backend.LiveChannel
import backend.MslServer
import backend.graphQLBody
import backend.graphQLError
import backend.installAccounts
import backend.installGameAccess
import backend.installGraphQL
import backend.installLiveChannel
import backend.installMsl
import backend.installTelemetry
import backend.installWidevine
import backend.signInAnn
import backend.startSdk
import backend.stopWithPlatform
import com.netflix.cl.EventSender
import com.netflix.cl.Logger
import com.netflix.games.NetflixGames
import com.netflix.mediaclient.service.NetflixPlatformImpl
import com.netflix.mediaclient.service.user.GameUserManager
import device.DeviceDrm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork
import java.time.Duration

/** The platform websocket and its subscriptions, with the SDK's MSL keys, on the started SDK against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceDrm::class])
class LiveChannelTest {
    private val app = RuntimeEnvironment.getApplication()
    private val backend = Backend()
    private val msl: MslServer = backend.installMsl()
    /** Set, the stand-in's channel knows none of the SDK's MSL sessions (the MSL server, which the rest of the platform uses, still does). */
    @Volatile
    private var sessionsForgotten = false
    /** While set, the key request is refused (a GraphQL error). */
    @Volatile
    private var refuseKey = false

    init {
        // Registered in an init block ahead of installGraphQL; while refuseKey is set, a GraphQL
        // request named SocketKey is answered with an error.
        backend.route({ refuseKey && graphQLBody(it)?.optString("operationName") == "SocketKey" }) { graphQLError("key refused", "DataFetchingException") }
    }

    /**
     * A handshake is accepted only while sessions are not forgotten and the MSL server confirms
     * the challenge was signed with one of its session keys.
     */
    private val channel: LiveChannel = backend.installLiveChannel { key, challenge, signature -> !sessionsForgotten && msl.signedWithSession(key, challenge, signature) }
    private val accounts = backend.installAccounts()
    /**
     * Holds every logged event as a JSON string, so the subscription test can count internalServer
     * reports.
     */
    private val errors: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()
    private lateinit var registry: AgentRegistry
    private lateinit var client: ReconnectingSocketClient

    init {
        backend.run { installWidevine(); installGameAccess(); installTelemetry(); installGraphQL(); start() }
    }

    /** The game starts the SDK, Ann (an active member) signs in and picks her profile: the live channel client waits for a network. */
    @Before
    fun startSdk() {
        val user = backend.startSdk(Robolectric.buildActivity(Activity::class.java).setup().get())
        accounts.activate("ann@example.com")
        user.signInAnn()
        // Selecting a profile is a suspend call, so it runs in runBlocking; the client then waits
        // for a network, which the tests supply through start().
        runBlocking { (user as GameUserManager).selectProfile("p-ann", null) }
        registry = (NetflixGames.instance.platform as NetflixPlatformImpl).agentRegistry
        client = registry.getAgent(NetflixPlatformAgent::class.java)!!.socketClient!!
        Logger.eventSender = EventSender { envelope ->
            val list = envelope.toJSONObject().getJSONArray("events")
            synchronized(errors) { (0 until list.length()).forEach { errors += list.getJSONObject(it).toString() } }
        }
    }

    @After
    fun stop() {
        val socket = client.socket
        client.disconnect("test over", false)
        socket?.cancel()
        Logger.eventSender = null
        backend.stopWithPlatform()
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            // Idling the main looper on each poll runs the work the client posts there; after 30 s
            // the check fails with the channel's and client's counters.
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < end) { "timed out waiting for $what: accepted ${channel.accepted}, attempts ${channel.attempts}, ${client.connectionState.status}, connects ${client.rateLimiter.count}" }
            Thread.sleep(20)
        }
    }

    /** The SDK's network callback; the system service it registers with is named by a hidden string, so the test calls it. */
    private val network by lazy { NetworkChangeCallback(client) }

    /** Lets the network come up, as the system tells a newly registered callback. */
    private fun start() {
        network.onAvailable(ShadowNetwork.newInstance(1))
    }

    private fun connect() {
        start()
        waitFor("the handshake's acknowledgement") { client.connectionState.status == ConnectionStatus.READY }
    }

    @Test
    fun signedHandshakeIsAcknowledgedKeptAliveAndReconnectedAfterCloseAndNetworkChange() {
        connect()
        assertEquals(1, channel.accepted)

        // Five minutes of main-looper time bring the keep-alive due, and the pong is awaited as
        // the ping counter reaching 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
        waitFor("the pong") { client.pingCounter.ping == 1 }
        assertEquals(1, channel.pings)
        assertEquals(ConnectionStatus.READY, client.connectionState.status)

        // Closing from the channel side makes the client open a second connection and handshake
        // again.
        channel.close()
        waitFor("the second handshake") { channel.accepted == 2 && client.connectionState.status == ConnectionStatus.READY }

        // The network goes: the socket is dropped, its close brings one attempt, which finds no network and stops.
        val manager = app.getSystemService(ConnectivityManager::class.java)
        val active = manager.activeNetworkInfo
        val connectivity = shadowOf(manager)
        // With the channel down and no active network, the lost network brings one attempt, the
        // third after the two accepted handshakes; the 300 ms wait shows that no more follow.
        channel.down = true
        connectivity.setActiveNetworkInfo(null)
        network.onLost(ShadowNetwork.newInstance(1))
        waitFor("the attempt without network") { channel.attempts == 3 && client.connectionState.status == ConnectionStatus.DISCONNECTED }
        Thread.sleep(300)
        assertEquals(3, channel.attempts)

        channel.down = false
        connectivity.setActiveNetworkInfo(active)
        network.onAvailable(ShadowNetwork.newInstance(1))
        // the callback connects at once and also schedules a retry, which on a slow machine may open one more
        waitFor("the handshake after the network came back") { channel.accepted >= 3 && client.connectionState.status == ConnectionStatus.READY }
    }

    @Test
    fun failedOpeningsAreRetriedFourTimesThenBackedOff() {
        // With the channel down, four openings fail and a reconnect is then scheduled; the count
        // staying at 4 after 300 ms shows that the client stopped retrying at once.
        channel.down = true
        start()
        waitFor("four attempts") { channel.attempts == 4 && client.scheduledReconnect != null }
        Thread.sleep(300)
        assertEquals(4, channel.attempts)

        channel.down = false
        // 1.5 s of main-looper time runs the scheduled reconnect, which is the fifth attempt and
        // now succeeds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        waitFor("the handshake after the backoff") { client.connectionState.status == ConnectionStatus.READY }
        assertEquals(5, channel.attempts)
    }

    @Test
    fun aRefusedKeyRequestLeavesTheChannelFreeForTheNextAttempt() {
        // The refused key request sets the state to FAILED; once keys are allowed again, 1.5 s of
        // main-looper time runs the attempt scheduled meanwhile, which reaches READY.
        refuseKey = true
        start()
        waitFor("the refused key request") { client.connectionState.status == ConnectionStatus.FAILED }
        refuseKey = false
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        waitFor("the handshake of the scheduled attempt") { client.connectionState.status == ConnectionStatus.READY }
    }

    @Test
    fun handshakesSignedWithAStaleKeyAreRefusedUntilTheRateLimit() {
        // Every handshake is refused; refusals stop at ten while the limiter counts eleven
        // connects, and the 500 ms wait shows that no further refusal arrives.
        sessionsForgotten = true
        start()
        waitFor("ten refusals") { channel.refused == 10 }
        Thread.sleep(500)
        assertEquals(10, channel.refused)
        assertEquals(11, client.rateLimiter.count)
        assertEquals(0, channel.accepted)
    }

    @Test
    fun aRefusalInTheAcknowledgementsPlaceLeavesTheChannelUnready() {
        // The handshake itself is accepted, but the acknowledgement is not a proper one, so the
        // client stays CONNECTED and never becomes READY.
        channel.badAck = true
        start()
        waitFor("the handshake") { channel.accepted == 1 }
        Thread.sleep(300)
        assertEquals(ConnectionStatus.CONNECTED, client.connectionState.status)
    }

    @Test
    fun subscriptionIsSentAcknowledgedPushedToAndRemoved() = runBlocking {
        val flowAgent = registry.getAgent(SharedFlowAgent::class.java)!!
        connect()

        channel.extraEntries = 1
        val action = Action("scores", JsonPayload(JSONObject().put("game", "g1")))
        val received = Channel<Any?>(Channel.UNLIMITED)
        // Collecting the flow on the IO dispatcher is what sends the subscription; each collected
        // value goes into the unlimited channel for the test to receive.
        val subscriber = launch(Dispatchers.IO) { flowAgent.flowFor(action).collect { received.send(it) } }
        val event = channel.nextBatch()!!.getJSONArray("events").getJSONObject(0)
        assertEquals("scores", event.getString("key"))
        assertEquals("g1", event.getJSONObject("data").getString("game"))

        // The reply acknowledges two subscriptions for the batch's one: the one is tagged, the mismatch reported.
        val batcher = registry.getAgent(NetflixPlatformAgent::class.java)!!.eventQueue.listeners.single() as SubscriptionChannel
        // The subscription channel is the event queue's single listener; it keys the subscription
        // by the acknowledged id sub-1 and keeps no entry for the extra sub-2.
        waitFor("the acknowledgement's key") { batcher.findItem("sub-1") != null }
        assertNull(batcher.findItem("sub-2"))
        // Flushing delivers the logged events to the collecting sender, where exactly one
        // internalServer report is expected.
        Logger.flush()
        assertEquals(errors.toString(), 1, errors.count { "internalServer" in it })

        // A push to sub-1 reaches the collector as a SessionEvent whose request is the original
        // action and whose data is the pushed JSON.
        channel.push("sub-1", JSONObject().put("score", 42))
        val pushed = withTimeout(10_000) { received.receive() } as SessionEvent
        assertEquals(action, pushed.request)
        assertEquals(42, JSONObject(pushed.data).getInt("score"))

        // Cancelling the collector removes the subscription; after the channel closes and the
        // client reconnects, nextBatch(1) finds no further batch, so the removed subscription is
        // not sent again.
        subscriber.cancel()
        waitFor("the subscription's removal") { batcher.findItem("sub-1") == null }
        channel.close()
        waitFor("the reconnection") { channel.accepted == 2 && client.connectionState.status == ConnectionStatus.READY }
        assertNull(channel.nextBatch(1))
    }
}
