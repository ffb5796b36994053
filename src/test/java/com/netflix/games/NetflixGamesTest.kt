/*
 * Integration tests of the SDK start. A test backend serving every endpoint group is created and
 * started per test instance. start() then builds the platform, lets a hook inspect or change it,
 * and starts the SDK with a listener that records either the user agent or a failure status. Each
 * test reads the platform's agent graph, registry or provider state once the main looper has run
 * until the listener hears back. tearDown stops the backend and clears the endpoint override, DRM
 * state and provider platform, so the next test builds everything anew.
 */
package com.netflix.games

import android.app.Activity
import android.content.Intent
import android.os.Looper
import app.gamesession.ProfileAgent
import app.platform.AgentListener
import app.platform.CacheAgent
import app.platform.StatusContinuation
import app.status.StatusCodes
import backend.Backend
import backend.idleUntil
import backend.installAccounts
import backend.installGameAccess
import backend.installGraphQL
import backend.installMsl
import backend.installTelemetry
import backend.installWidevine
import backend.stopWithPlatform
import com.netflix.cl.Logger
import com.netflix.cl.model.context.WifiConnection
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.service.Agent
import com.netflix.mediaclient.service.AgentReadyListener
import com.netflix.mediaclient.service.NetflixPlatformImpl
import com.netflix.mediaclient.service.NetflixPlatformProvider
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.nfgsdk.internal.PlatformClientContext
import device.DeviceDrm
import java.time.Duration
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import model.FeatureSetting
import model.FeatureSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import overrides.EndpointOverride
import service.agent.PlatformUserAgent
import types.FeatureType

/** The start: the game starts the SDK, whose platform starts its agents against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceDrm::class])
class NetflixGamesTest {
    /**
     * Built per test instance, so each test gets its own backend with all endpoint groups
     * installed and already started.
     */
    private val backend = Backend().apply {
        installMsl(); installWidevine(); installAccounts(); installGameAccess(); installTelemetry(); installGraphQL()
    }.start()
    /**
     * The listener sets one of these two, and start() waits until either is non-null.
     */
    private var ready: UserAgent? = null
    private var failed: Status? = null
    private val listener = object : AgentListener {
        override fun onReady(userAgent: UserAgent) { ready = userAgent }
        override fun onStatus(status: Status) { failed = status }
    }
    /**
     * Assigned only in start(), so tests must call start before touching agents or the platform.
     */
    private lateinit var platform: NetflixPlatformImpl

    @After
    fun tearDown() {
        backend.stopWithPlatform()
    }

    /** The game's start; [beforeRun] sees the platform built (the start then takes that one), before its agents run. */
    private fun start(beforeRun: () -> Unit = {}) {
        // Both URLs point at this test's backend before the platform is built.
        DeviceDrm.provisioningUrl = backend.url("/provision")
        EndpointOverride.url = backend.url("/")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Building the platform here, before the SDK's start, lets beforeRun reach it. The
        // assertSame below checks that the start reuses this instance rather than building
        // another.
        platform = NetflixPlatformProvider.getOrCreateNetflixPlatform(PlatformClientContext(activity, "test")) as NetflixPlatformImpl
        beforeRun()
        assertSame(platform, NetflixGames.start(activity, "test", listener).platform)
        // Idles the main looper in 10 ms steps until the listener reports, or until 30 seconds
        // pass.
        idleUntil(Duration.ofMillis(10)) { ready != null || failed != null }
    }

    /**
     * Read through platform, so it is usable only after start() has assigned it.
     */
    private val agents get() = platform.agentGraph.agents.values

    @Test
    fun `every agent starts once those it depends on are ready and the listener gets the user agent`() {
        // For each agent, records whether all of its dependencies were already ready at the moment
        // it turned ready.
        val readyBefore = mutableMapOf<Agent, Boolean>()
        start { agents.forEach { agent -> agent.addListener(object : AgentReadyListener {
            override fun onReady(agent: Agent) {
                // dependencyOf resolves each declared dependency to its agent in the graph; the !!
                // throws if a dependency is not in the graph.
                readyBefore[agent] = agent.dependencies.all { platform.agentGraph.dependencyOf(agent, it)!!.isReady() }
            }
            override fun onFailed() {}
        }) } }
        assertNull("failed: $failed", failed)
        assertSame(platform.agentRegistry.getAgent(UserAgent::class.java), ready)
        // Every agent must appear with true. A missing agent never became ready, and false means
        // it became ready before one of its dependencies.
        assertEquals(agents.associateWith { true }, readyBefore)
        // At least one agent must have dependencies, so the ordering check above actually tested
        // something.
        assertTrue(agents.count { it.dependencies.isEmpty() } < agents.size)
    }

    @Test
    fun `with the stand-in stopped the failing agent's status reaches the listener`() {
        // With the backend stopped before start, an agent's network step fails, and its status
        // must arrive through onStatus rather than onReady.
        backend.stop()
        start()
        assertNull(ready)
        assertTrue(failed!!.isError)
        assertFalse(platform.isReady)
    }

    @Test
    fun `waiting for an agent and for the platform's status`() {
        start()
        var agent: UserAgent? = null
        var status: Status? = null
        // The coroutine runs on the main looper, so the idleUntil below is what drives both
        // suspensions to completion.
        MainScope().launch {
            agent = NetflixPlatformProvider.waitForAgent(UserAgent::class.java)
            // The listener resumes this suspension with a status; OK is expected once the platform
            // is ready.
            status = suspendCancellableCoroutine { platform.addAgentListener(StatusContinuation(it, platform)) }
        }
        idleUntil(Duration.ofMillis(10)) { status != null }
        assertSame(ready, agent)
        assertEquals(StatusCodes.OK, status)
    }

    @Test
    fun `the connectivity broadcast leads to the telemetry readiness check`() {
        start()
        // The Wifi context is added first, so the readiness check has a connection context it can
        // drop.
        Logger.addContext(WifiConnection())
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(""))
        // Two seconds of looper time let the broadcast receiver and the check it triggers run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The check re-reads the network; with no connectivity service under its hidden name it drops the connection contexts.
        assertFalse(Logger.removeExclusiveContext(WifiConnection::class.java))
    }

    @Test
    fun `the cache agent takes the social flag from the feature list and sets up settings and the games menu`() {
        start {
            // This runs before the agents start, so the cache agent reads the cached config with
            // the social feature turned on.
            val config = platform.agentRegistry.getAgent(PlatformUserAgent::class.java)!!.settingsStore.value
            config.cachedConfig = config.getConfig().copy(maturityRating = FeatureSettings(listOf(FeatureSetting(FeatureType.SOCIAL, true))))
        }
        val cache = platform.agentRegistry.getAgent(CacheAgent::class.java)!!
        assertTrue(cache.isReady() && cache.socialEnabled)
        // The social flag must reach both the games menu client and the settings store, and both
        // must hold the same user agent the listener received.
        val menu = cache.cacheClient.value
        assertSame(ready, menu.userAgent)
        assertTrue(menu.socialEnabled)
        assertSame(ready, cache.settingsStore.userAgent)
        assertTrue(cache.settingsStore.socialEnabled)
    }

    @Test
    fun `the game-play session id is the game session agent's`() {
        // Checked before start, to show that the id only appears once this start has run.
        assertNull(NetflixPlatformProvider.gamePlaySessionId)
        start()
        val id = NetflixPlatformProvider.gamePlaySessionId
        assertNotNull(id)
        assertEquals(platform.agentRegistry.getAgent(ProfileAgent::class.java)!!.sessionId(), id)
    }
}
