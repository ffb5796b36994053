package com.netflix.games

import android.app.Activity
import android.content.Intent
import android.os.Looper
import app.gamesession.ProfileAgent
import app.platform.AgentListener
import app.platform.AgentRegistry
import app.platform.CacheAgent
import app.platform.TimeoutReceiver
import backend.Backend
import backend.installAccounts
import backend.installGameAccess
import backend.installGraphQL
import backend.installMsl
import backend.installTelemetry
import backend.installWidevine
import cache.CacheClient
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.service.NetflixPlatformProvider
import com.netflix.mediaclient.service.user.UserAgent
import device.DeviceDrm
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceDrm::class])
class NetflixGamesTest {
    private val backend = Backend().apply {
        installMsl(); installWidevine(); installAccounts(); installGameAccess(); installTelemetry(); installGraphQL()
    }.start()
    private var ready: UserAgent? = null
    private var failed: Status? = null
    private val listener = object : AgentListener {
        override fun onReady(userAgent: UserAgent) { ready = userAgent }
        override fun onStatus(status: Status) { failed = status }
    }

    @After
    fun tearDown() {
        backend.stop()
        EndpointOverride.url = null
    }

    private fun start(): NetflixGames {
        DeviceDrm.provisioningUrl = backend.url("/provision")
        EndpointOverride.url = backend.url("/")
        val games = NetflixGames.start(Robolectric.buildActivity(Activity::class.java).setup().get(), "test", listener)
        val end = System.currentTimeMillis() + 30_000
        while (ready == null && failed == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        return games
    }

    private val registry get() = NetflixGames.instance.platform.getAgentContainer() as AgentRegistry

    @Test
    fun `J1 every agent starts and the listener gets the user agent`() {
        start()
        assertNotNull("failed: $failed", ready)
        assertTrue(registry.agents.values.all { it.isReady() })
        assertSame(registry.getAgent(UserAgent::class.java), ready)
    }

    @Test
    fun `J1 with the stand-in stopped the failing agent's status reaches the listener`() {
        backend.stop()
        start()
        assertTrue(failed!!.isError)
    }

    @Test
    fun `J2 waiting for an agent and a listener added after the start`() {
        start()
        assertSame(ready, runBlocking { NetflixPlatformProvider.waitForAgent(UserAgent::class.java) })
        var late: UserAgent? = null
        NetflixGames.instance.platform.addAgentListener(object : AgentListener {
            override fun onReady(userAgent: UserAgent) { late = userAgent }
            override fun onStatus(status: Status) {}
        })
        assertSame(ready, late)
    }

    @Test
    fun `J3 the connectivity broadcast reaches the platform's receiver`() {
        start()
        val app = RuntimeEnvironment.getApplication()
        val receiver = shadowOf(app).registeredReceivers.single { it.broadcastReceiver is TimeoutReceiver }
        app.sendBroadcast(Intent(receiver.intentFilter.getAction(0)))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(NetflixGames.instance.platform.isReady)
    }

    @Test
    fun `J5 the cache agent sets up the games menu state`() {
        start()
        val cache = registry.getAgent(CacheAgent::class.java)!!
        assertTrue(cache.isReady())
        assertSame(ready, (cache.cacheClient.value as CacheClient).userAgent)
        assertSame(ready, cache.settingsStore.userAgent)
    }

    @Test
    fun `J6 the game-play session id is the profile agent's`() {
        start()
        assertEquals(registry.getAgent(ProfileAgent::class.java)!!.sessionId(), NetflixPlatformProvider.gamePlaySessionId)
    }
}
