package requests

import org.robolectric.RuntimeEnvironment
import api.pinot.model.ActionTypeAdapter
import api.pinot.model.Artwork
import api.pinot.model.ArtworkAdapter
import api.pinot.model.Image
import app.drm.widevine.MslEnvironment
import app.status.ErrorStatus
import backend.Backend
import backend.graphQLBody
import backend.graphQLData
import backend.installGraphQL
import android.provider.Settings
import app.status.BaseStatus
import app.status.StatusCodes
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.service.msg.SessionListener
import com.netflix.mediaclient.service.msg.SessionManager
import com.netflix.mediaclient.service.msg.StatusListener
import com.netflix.mediaclient.service.msg.StatusManager
import com.netflix.nfgsdk.internal.graphql.api.GraphQLRepository
import org.json.JSONObject
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.BufferedSinkJsonWriter
import com.apollographql.apollo3.api.json.BufferedSourceJsonReader
import com.apollographql.apollo3.exception.ApolloException
import com.apollographql.apollo3.exception.ApolloHttpException
import com.apollographql.apollo3.exception.ApolloNetworkException
import com.netflix.android.volley.ServerError
import com.netflix.android.volley.VolleyError
import com.netflix.mediaclient.StatusCode
import com.netflix.mediaclient.net.WrappedVolleyIOException
import com.netflix.mediaclient.service.webclient.volley.HttpsVolleyRequest
import com.netflix.mediaclient.service.webclient.volley.StatusCodeError
import com.netflix.mediaclient.util.NetworkErrorMapper
import com.netflix.nfgsdk.internal.graphql.data.NgpLoginConfigurationQuery
import graphql.SupportConstants
import kotlinx.coroutines.runBlocking
import net.norvivia.HttpConnection
import net.norvivia.NetworkClient
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import operations.SessionRequest
import operations.StatusRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import transport.DeviceIdentity
import transport.StringDecryptor
import types.ActionType
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RequestLayerTest {
    private val backend = Backend().apply {
        route({ it.path == "/plain" }) { MockResponse().setBody("plain answer") }
        route({ it.path == "/down" }) { MockResponse().setResponseCode(503).setBody("down for maintenance") }
        route({ graphQLBody(it)?.optJSONObject("variables")?.optString("sessionId") == "no-result" }) { graphQLData(JSONObject()) }
        installGraphQL()
    }.start()
    private val client = NetworkClient(RuntimeEnvironment.getApplication())

    @After
    fun stop() = backend.stop()

    private fun closedUrl(): String = Backend().start().run { url("/gone").also { stop() } }

    private fun repository(url: String = backend.url("/graphql")) =
        SupportConstants(DeviceIdentity(StringDecryptor(url, client)), null)

    /** Sends a plain HTTPS request through the SDK's queue; returns the body or the failure's status. */
    private fun send(url: String): Any {
        val results = LinkedBlockingQueue<Any>()
        val request = object : HttpsVolleyRequest<String>(RuntimeEnvironment.getApplication()) {
            override fun setup(environment: MslEnvironment) {}
            override fun onResponse(response: String) {}
            override fun onSuccess(response: String) { results.add(response) }
            override fun onFailure(error: ErrorStatus) { results.add(error.statusCode) }
            override fun getDataSource(): Any? = null
            override fun getBodyBytes(): ByteArray = getBody()
            override fun getBody(): ByteArray = "{}".toByteArray()
            override fun getBodyType(): String = "application/json"
            override fun getContentType(): String = "application/json"
        }
        request.url = url
        client.add(request)
        return results.poll(10, TimeUnit.SECONDS)!!
    }

    @Test
    fun httpConnectionReadsTheAnswerAndTurnsAnErrorStatusIntoServerError() {
        val ok = HttpConnection(backend.url("/plain"), mapOf("Accept" to "text/plain"), "tag").openResponseStream()
        assertEquals("plain answer", ok.readBytes().decodeToString())
        try {
            HttpConnection(backend.url("/down"), null, "tag").openResponseStream().read()
            fail()
        } catch (e: WrappedVolleyIOException) {
            val error = e.cause as ServerError
            assertEquals(503, error.networkResponse.statusCode)
            assertEquals("down for maintenance", error.networkResponse.data.decodeToString())
            assertEquals(StatusCode.SERVER_ERROR, NetworkErrorMapper.mapError(error).statusCode)
        }
    }

    @Test
    fun volleyRequestAnswersOrFailsWithTheMappedStatus() {
        assertEquals("plain answer", send(backend.url("/plain")))
        assertEquals(StatusCode.SERVER_ERROR, send(backend.url("/down")))
        assertEquals(StatusCode.NO_CONNECTION, send(closedUrl()))
    }

    @Test
    fun networkErrorMapperReadsTheCauseChain() {
        assertEquals(StatusCode.UNKNOWN_HOST, NetworkErrorMapper.mapError(VolleyError(UnknownHostException())).statusCode)
        assertEquals(StatusCode.SOCKET_TIMEOUT, NetworkErrorMapper.mapError(VolleyError(IOException(SocketTimeoutException()))).statusCode)
        assertEquals(StatusCode.NETWORK_ERROR, NetworkErrorMapper.mapError(VolleyError(IOException())).statusCode)
        assertEquals(StatusCode.MSL_ERROR, NetworkErrorMapper.mapError(StatusCodeError(StatusCode.MSL_ERROR)).statusCode)
    }

    /** Registers the game session [id] through the SDK's SessionManager: "registered" or the failure. */
    private fun register(repository: GraphQLRepository, id: String): Any {
        val results = LinkedBlockingQueue<Any>()
        SessionManager(id, RuntimeEnvironment.getApplication(), repository, object : SessionListener {
            override fun onSuccess() { results.add("registered") }
            override fun onError(status: BaseStatus) { results.add(status) }
        }).fetchSession()
        return results.poll(10, TimeUnit.SECONDS)!!
    }

    /** Asks through the SDK's StatusManager whether the game session [id] is live: "live" or the failure. */
    private fun live(repository: GraphQLRepository, id: String): Any {
        val results = LinkedBlockingQueue<Any>()
        StatusManager(id, repository, object : StatusListener {
            override fun onSuccess() { results.add("live") }
            override fun onError(status: Status) { results.add(status) }
        }).fetchStatus()
        return results.poll(10, TimeUnit.SECONDS)!!
    }

    @Test
    fun gameSessionIsRegisteredThenReportedLive() {
        val repository = repository()
        assertEquals(StatusCodes.STATUS_FAILED, live(repository, "game-1"))
        assertEquals("registered", register(repository, "game-1"))
        assertEquals("live", live(repository, "game-1"))
        Settings.Global.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Global.DEVICE_NAME, "blocked-device")
        assertEquals(StatusCodes.SESSION_FAILED, register(repository, "game-2"))
        // A reply without its result field: registering fails as a failed request; the status is not live.
        assertEquals(StatusCode.SESSION_REQUEST_FAILED, (register(repository, "no-result") as BaseStatus).statusCode)
        assertEquals(StatusCodes.STATUS_FAILED, live(repository, "no-result"))
    }

    @Test
    fun loginConfigurationQueryIsParsed() = runBlocking {
        val config = repository().query(NgpLoginConfigurationQuery()).dataAssertNoErrors
        assertEquals("test-site-key", config.settings()!!.recaptchaSiteKey)
        assertEquals(2, config.items!!.size)
    }

    @Test
    fun graphQLFailuresReachTheCaller() = runBlocking {
        val invalid = repository().execute(SessionRequest("", "pixel"))
        assertNull(invalid.data)
        assertTrue(invalid.errors!![0].message.contains("sessionId"))
        try {
            invalid.dataAssertNoErrors
            fail()
        } catch (e: ApolloException) {
        }
        try {
            repository(backend.url("/down")).execute(StatusRequest("game-1"))
            fail()
        } catch (e: ApolloHttpException) {
            assertEquals(503, e.statusCode)
        }
        try {
            repository(closedUrl()).execute(StatusRequest("game-1"))
            fail()
        } catch (e: ApolloNetworkException) {
        }
    }

    @Test
    fun pinotAdaptersReadAndWriteTheirJson() {
        val json = """{"artwork":{"key":"k1","url":"https://img/1.png"}}"""
        val reader = BufferedSourceJsonReader(Buffer().writeUtf8(json)).apply { beginObject() }
        val artwork = ArtworkAdapter.fromJson(reader, CustomScalarAdapters.Empty)
        assertEquals(Artwork(Image("k1", "https://img/1.png")), artwork)
        val out = Buffer()
        BufferedSinkJsonWriter(out).apply { beginObject(); ArtworkAdapter.toJson(this, CustomScalarAdapters.Empty, artwork); endObject(); flush() }
        assertEquals(json, out.readUtf8())
        val partial = BufferedSourceJsonReader(Buffer().writeUtf8("""{"artwork":{"key":"k2"}}""")).apply { beginObject() }
        assertEquals(Artwork(Image("k2", null)), ArtworkAdapter.fromJson(partial, CustomScalarAdapters.Empty))
        val action = BufferedSourceJsonReader(Buffer().writeUtf8("""{"type":"SOMETHING_NEW"}""")).apply { beginObject() }
        assertEquals(ActionType.UNKNOWN__, ActionTypeAdapter.fromJson(action, CustomScalarAdapters.Empty).type)
    }
}
