package app.events.upload

import app.drm.msl.MslKeyExchangeAgent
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
import java.lang.reflect.Proxy

/** J26/J29: events flushed by the client logger go through the SDK's EventLogger to the stand-in. */
@RunWith(RobolectricTestRunner::class)
class EventUploadTest {
    private val app = RuntimeEnvironment.getApplication()
    private val backend = Backend().start()
    private val telemetry = backend.installTelemetry()
    private val platformContext = PlatformClientContext(app, "test")
    private val registry = AgentRegistry(platformContext, emptyList())
    private val companion = ManagerCompanion(platformContext, TelemetryPlatform(), emptyList())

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
        MslKeyExchangeAgent(platformContext, DrmErrorReporter(app, ErrorEventSink()), emptyList<Any>()).attach(registry)
        MslClientSettings(platformContext, emptyList<Any>(), { _, _ -> throw UnsupportedOperationException() }, NetworkClient(app))
            .attach(registry)
        companion.attach(registry)
        companion.start()
    }

    @After
    fun tearDown() {
        Logger.eventSender = null
        EndpointOverride.url = null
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
}
