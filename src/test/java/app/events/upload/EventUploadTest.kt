package app.events.upload

import app.drm.msl.MslCoreConfig
import app.drm.msl.MslKeyExchangeAgent
import app.drm.msl.MslSessionManager
import app.drm.widevine.WidevineSetup
import app.cache.CacheEntry
import app.msl.MslClient
import app.status.StatusCodes
import backend.acceptOver
import backend.installMsl
import backend.installWidevine
import device.DeviceDrm
import drm.DrmProvisioning
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.annotation.Config
import app.platform.AgentRegistry
import backend.Backend
import backend.installTelemetry
import com.netflix.cl.Logger
import com.netflix.cl.model.event.discrete.DebugEvent
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.nfgsdk.internal.PlatformClientContext
import config.MslClientSettings
import drm.DrmErrorReporter
import net.norvivia.NetworkClient
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import overrides.EndpointOverride
import reporting.ErrorEventSink
import java.io.File
import java.lang.reflect.Proxy
import java.util.concurrent.ScheduledThreadPoolExecutor

/** J26/J29: events flushed by the client logger go through the SDK's EventLogger to the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceDrm::class])
class EventUploadTest {
    private val app = RuntimeEnvironment.getApplication()
    private val backend = Backend().start()
    private val telemetry = backend.installTelemetry()
    private val platformContext = PlatformClientContext(app, "test")
    private val registry = AgentRegistry(platformContext, emptyList())
    private val companion = ManagerCompanion(platformContext, TelemetryPlatform(), emptyList())
    private val reporter = DrmErrorReporter(app, ErrorEventSink())
    private val dataAgent = MslKeyExchangeAgent(platformContext, reporter, emptyList<Any>())
    private val settings = MslClientSettings(platformContext, emptyList<Any>(), { _, _ -> throw UnsupportedOperationException() }, NetworkClient(app))

    private val userAgent = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(UserAgent::class.java)) { _, method, _ ->
        when (method.name) {
            "getCurrentProfileGuid" -> "profile-1"
            "getAgentName" -> "user"
            else -> null
        }
    } as UserAgent

    init {
        EndpointOverride.url = backend.url("/")
        registry.register(userAgent)
        // The message-security agent is not started, so uploads go over plain HTTPS.
        dataAgent.attach(registry)
        settings.attach(registry)
        companion.attach(registry)
        companion.start()
    }

    @After
    fun tearDown() {
        Logger.eventSender = null
        EndpointOverride.url = null
        DeviceDrm.reset()
        DrmProvisioning.instance = null
        backend.stop()
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(done())
    }

    @Test
    fun flushedEventsArePostedAndARefusedUploadIsNotKept() {
        assertTrue(Logger.eventSender === companion.eventLogger)
        Logger.logEvent(DebugEvent(JSONObject().put("n", 1)))
        Logger.flush()
        waitFor { telemetry.uploads.isNotEmpty() }
        // The body is written in the charset the SDK names under a hidden string: as computed, none is sent.
        assertEquals("", telemetry.uploads.single())
        val post = backend.received.last()
        assertEquals("/DEFAULT", post.path)

        telemetry.failing = true
        Logger.logEvent(DebugEvent(JSONObject().put("n", 2)))
        Logger.flush()
        waitFor { telemetry.refused == 1 }
        // Nothing was stored to send again: the store writes the event in the same hidden charset.
        Thread.sleep(200)
        assertTrue(companion.storage.entries.isEmpty())
        assertEquals(0, companion.retryCount.get())
    }

    @Test
    fun onceTheMessageSecurityAgentIsReadyTheEnvelopeGoesAsAnMslPayload() {
        val msl = backend.installMsl()
        telemetry.acceptOver(msl)
        backend.installWidevine()
        DeviceDrm.provisioningUrl = backend.url("/provision")
        val setup = WidevineSetup(platformContext, emptyList(), reporter, Dispatchers.Unconfined)
        setup.attach(registry)
        assertEquals(StatusCodes.OK, setup.queryDrmInfo())
        assertEquals(StatusCodes.OK, runBlocking { setup.runProvisioning() })
        // The agent's own start finds its peers under hidden names; here its client is made as the start makes it.
        dataAgent.mslClient = MslClient(MslCoreConfig(setup), MslSessionManager(app, userAgent, settings, reporter, registry.connectionTracker))
        dataAgent.initCompleted(StatusCodes.OK)

        Logger.logEvent(DebugEvent(JSONObject().put("n", 3)))
        Logger.flush()
        waitFor { telemetry.uploads.isNotEmpty() }

        val events = JSONObject(telemetry.uploads.single()).getJSONArray("events")
        assertTrue((0 until events.length()).any { events.getJSONObject(it).toString().contains("\"n\":3") })
        assertEquals(1, msl.keyExchanges.size)
        assertTrue(backend.received.none { it.path == "/DEFAULT" })
        Thread.sleep(200)
        assertEquals(0, companion.retryCount.get())
    }

    @Test
    fun storedEventsOlderThan72HoursAreDroppedTheOthersSent() {
        val logger = companion.eventLogger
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
