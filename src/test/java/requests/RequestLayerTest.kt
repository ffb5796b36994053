package requests

import org.robolectric.RuntimeEnvironment
import api.pinot.model.ActionTypeAdapter
import api.pinot.model.Artwork
import api.pinot.model.ArtworkAdapter
import api.pinot.model.Image
import app.drm.widevine.MslEnvironment
import app.status.ErrorStatus
import backend.Backend
import backend.installGraphQL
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

    @Test
    fun graphQLSessionIsRegisteredThenReportedLive() = runBlocking {
        val repository = repository()
        assertEquals(false, repository.execute(StatusRequest("game-1")).dataAssertNoErrors.result!!.items!![0]!!.success)
        val registered = repository.execute(SessionRequest("game-1", "pixel")).dataAssertNoErrors
        assertEquals(true, registered.result.items!![0]!!.success)
        assertEquals(true, repository.execute(StatusRequest("game-1")).dataAssertNoErrors.result!!.items!![0]!!.success)
        assertFalse(repository.execute(SessionRequest("game-2", "blocked-device")).dataAssertNoErrors.result.items!![0]!!.success!!)
        val config = repository.query(NgpLoginConfigurationQuery()).dataAssertNoErrors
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
