package requests

import app.drm.msl.MslCoreConfig
import app.drm.msl.MslKeyExchangeAgent
import app.drm.msl.MslSessionManager
import app.drm.widevine.WidevineSetup
import app.msl.MslClient
import app.platform.AgentRegistry
import app.status.ErrorStatus
import backend.Backend
import backend.installGraphQL
import backend.installMsl
import backend.installWidevine
import com.netflix.mediaclient.StatusCode
import com.netflix.mediaclient.service.msl.volley.GraphQLMSLVolleyRequest
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.nfgsdk.internal.PlatformClientContext
import config.MslClientSettings
import device.DeviceDrm
import drm.DrmErrorReporter
import drm.DrmProvisioning
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import net.norvivia.NetworkClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import overrides.EndpointOverride
import reporting.ErrorEventSink
import java.lang.reflect.Proxy
import java.nio.charset.IllegalCharsetNameException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** J11 over MSL: a GraphQL request of the SDK's MSL base, queued through the network settings agent. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceDrm::class])
class GraphQLOverMslTest {
    private val app = RuntimeEnvironment.getApplication()
    private val backend = Backend()
    private val msl = backend.installMsl()
    private val platformContext = PlatformClientContext(app, "test")
    private val registry = AgentRegistry(platformContext, emptyList())
    private val reporter = DrmErrorReporter(app, ErrorEventSink())
    private val settings = MslClientSettings(platformContext, emptyList<Any>(), { _, _ -> throw UnsupportedOperationException() }, NetworkClient(app))
    private val dataAgent = MslKeyExchangeAgent(platformContext, reporter, emptyList<Any>())
    private val userAgent = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(UserAgent::class.java)) { _, _, _ -> null } as UserAgent

    init {
        backend.installGraphQL(msl)
        backend.installWidevine()
        backend.start()
        EndpointOverride.url = backend.url("/")
        DeviceDrm.provisioningUrl = backend.url("/provision")
        settings.attach(registry)
        dataAgent.attach(registry)
        val setup = WidevineSetup(platformContext, emptyList(), reporter, Dispatchers.Unconfined)
        setup.attach(registry)
        setup.queryDrmInfo()
        runBlocking { setup.runProvisioning() }
        dataAgent.mslClient = MslClient(MslCoreConfig(setup), MslSessionManager(app, userAgent, settings, reporter, registry.connectionTracker))
    }

    @After
    fun tearDown() {
        EndpointOverride.url = null
        DeviceDrm.reset()
        DrmProvisioning.instance = null
        backend.stop()
    }

    @Test
    fun theQueryIsAnsweredOverMslAndTheReplyReadInTheHiddenCharsetFails() {
        val results = LinkedBlockingQueue<Any>()
        settings.addRequest(object : GraphQLMSLVolleyRequest<String>() {
            override fun getQueryName() = "NgpLoginConfiguration"
            override fun addExtraParams() {}
            override fun decodeBody(body: String, headers: MutableMap<*, *>): String? = body
            override fun getContentType(): String? = null
            override fun getDataSource(): Any? = null
            override fun onSuccess(response: String) { results.add(response) }
            override fun onFailure(error: ErrorStatus) { results.add(error) }
        })

        val result = results.poll(10, TimeUnit.SECONDS) as ErrorStatus
        assertEquals(1, msl.keyExchanges.size)
        assertEquals(backend.url("/msl"), backend.received.last().requestUrl.toString())
        // The reply is read in the charset the SDK names under a hidden string; as computed, reading fails.
        assertEquals(StatusCode.NETWORK_ERROR, result.statusCode)
        assertTrue(result.cause is IllegalCharsetNameException)
    }
}
