package app.events.upload

import android.app.Activity
import app.cache.CacheEntry
import backend.acceptOver
import backend.installMsl
import backend.installWidevine
import backend.installAccounts
import backend.installGameAccess
import backend.installGraphQL
import backend.startSdk
import backend.stopWithPlatform
import com.netflix.games.NetflixGames
import com.netflix.mediaclient.service.NetflixPlatformImpl
import device.DeviceDrm
import org.robolectric.annotation.Config
import backend.Backend
import backend.installTelemetry
import com.netflix.cl.Logger
import com.netflix.cl.model.event.discrete.DebugEvent
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.ScheduledThreadPoolExecutor

/** Events flushed by the client logger go through the started SDK's EventLogger to the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceDrm::class])
class EventUploadTest {
    private val app = RuntimeEnvironment.getApplication()
    private val backend = Backend()
    private val telemetry = backend.installTelemetry()
    private lateinit var agent: TelemetryAgent

    init {
        backend.run { installWidevine(); installAccounts(); installGameAccess(); installGraphQL(); start() }
    }

    @After
    fun tearDown() = backend.stopWithPlatform()

    /** The game starts the SDK, whose telemetry agent sends the client logger's events (also when the start fails: [failing]). */
    private fun startSdk(failing: Boolean = false) {
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        if (failing) assertThrows(AssertionError::class.java) { backend.startSdk(game) } else backend.startSdk(game)
        agent = (NetflixGames.instance.platform as NetflixPlatformImpl).agentRegistry.getAgent(TelemetryAgent::class.java)!!
        assertTrue(Logger.eventSender === agent.eventLogger)
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(done())
    }

    @Test
    fun withoutMessageSecurityFlushedEventsArePostedAndARefusedUploadIsNotKept() {
        // the stand-in has no message-security server: the MSL agent, and so the platform's start, fails
        startSdk(failing = true)
        Logger.logEvent(DebugEvent(JSONObject().put("n", 1)))
        Logger.flush()
        waitFor { telemetry.uploads.isNotEmpty() }
        // The body is written in the charset the SDK names under a hidden string: as computed, none is sent.
        assertEquals("", telemetry.uploads.last())
        assertTrue(backend.received.any { it.path == "/DEFAULT" })

        telemetry.failing = true
        Logger.logEvent(DebugEvent(JSONObject().put("n", 2)))
        Logger.flush()
        waitFor { telemetry.refused >= 1 }
        // Nothing was stored to send again: the store writes the event in the same hidden charset.
        Thread.sleep(200)
        assertTrue(agent.storage.entries.isEmpty())
        assertEquals(0, agent.retryCount.get())
    }

    @Test
    fun theEnvelopeGoesAsAnMslPayload() {
        telemetry.acceptOver(backend.installMsl())
        startSdk()
        Logger.logEvent(DebugEvent(JSONObject().put("n", 3)))
        Logger.flush()
        waitFor { telemetry.uploads.any { "\"n\":3" in it } }
        assertTrue(backend.received.none { it.path == "/DEFAULT" })
        Thread.sleep(200)
        assertEquals(0, agent.retryCount.get())
    }

    @Test
    fun storedEventsOlderThan72HoursAreDroppedTheOthersSent() {
        backend.installMsl()
        startSdk()
        val logger = agent.eventLogger
        val queued = mutableListOf<Runnable>()
        logger.executor = object : ScheduledThreadPoolExecutor(1) {
            override fun execute(command: Runnable) { queued += command }
        }
        val dir = File(app.filesDir, "stored").apply { mkdirs() }
        val old = File(dir, "old").apply { writeText("{}"); setLastModified(System.currentTimeMillis() - 73 * 3_600_000L) }
        val recent = File(dir, "recent").apply { writeText("{}"); setLastModified(System.currentTimeMillis() - 71 * 3_600_000L) }

        logger.processEntries(arrayOf(CacheEntry(old, null), CacheEntry(recent, null)))

        // The recent one is being sent; the old one is only queued for removal.
        assertEquals(listOf("recent"), logger.pending.toList())
        assertEquals(2, queued.size)
    }
}
