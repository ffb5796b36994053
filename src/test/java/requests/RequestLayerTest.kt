/*
 * Tests the SDK's request layer against a Backend given extra fixed answers. HttpConnection and
 * NetworkErrorMapper are called directly. SessionManager, StatusManager and plain
 * GraphQLRepository.execute calls go through the repository of a freshly started SDK. The managers
 * report through listeners, so helpers turn each callback into a return value through a blocking
 * queue. The last test reads and writes pinot model JSON through Apollo's adapters.
 */
package requests

import android.app.Activity
import org.robolectric.RuntimeEnvironment
import api.pinot.model.ActionTypeAdapter
import api.pinot.model.Artwork
import api.pinot.model.ArtworkAdapter
import api.pinot.model.Image
import backend.Backend
import backend.graphQLBody
import backend.graphQLData
import backend.installAccounts
import backend.installGameAccess
import backend.installGraphQL
import backend.installMsl
import backend.installTelemetry
import backend.installWidevine
import backend.startSdk
import backend.stopWithPlatform
import com.netflix.games.NetflixGames
import com.netflix.mediaclient.service.NetflixPlatformImpl
import device.DeviceDrm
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
import com.netflix.mediaclient.service.webclient.volley.StatusCodeError
import com.netflix.mediaclient.util.NetworkErrorMapper
import kotlinx.coroutines.runBlocking
import net.norvivia.HttpConnection
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import operations.SessionRequest
import operations.StatusRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import types.ActionType
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceDrm::class])
class RequestLayerTest {
    /**
     * These routes give fixed answers: text for /plain, a 503 with a body for /down or the GraphQL
     * session id "down", and GraphQL data holding an empty object for session id "no-result".
     */
    private val backend = Backend().apply {
        route({ it.path == "/plain" }) { MockResponse().setBody("plain answer") }
        // When graphQLBody is null the safe calls compare null with "down", so the route does not
        // match instead of throwing.
        route({ it.path == "/down" || graphQLBody(it)?.optJSONObject("variables")?.optString("sessionId") == "down" }) {
            MockResponse().setResponseCode(503).setBody("down for maintenance")
        }
        route({ graphQLBody(it)?.optJSONObject("variables")?.optString("sessionId") == "no-result" }) { graphQLData(JSONObject()) }
        installAccounts(); installMsl(); installWidevine(); installGameAccess(); installTelemetry(); installGraphQL()
    }.start()

    @After
    fun stop() = backend.stopWithPlatform()

    /** The GraphQL repository of the SDK the game started. */
    private fun repository(): GraphQLRepository {
        // Each call starts the SDK on a fresh activity and then reads the repository from the
        // platform that start created.
        backend.startSdk(Robolectric.buildActivity(Activity::class.java).setup().get())
        return (NetflixGames.instance.platform as NetflixPlatformImpl).agentRegistry.graphQLRepository
    }

    @Test
    fun httpConnectionReadsTheAnswerAndTurnsAnErrorStatusIntoServerError() {
        // Headers may be given as a map or as null, as the second call shows.
        val ok = HttpConnection(backend.url("/plain"), mapOf("Accept" to "text/plain"), "tag").openResponseStream()
        assertEquals("plain answer", ok.readBytes().decodeToString())
        try {
            // The 503 arrives as a WrappedVolleyIOException whose cause is a ServerError holding
            // the status code and body; fail() is reached only if nothing is thrown.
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
    fun networkErrorMapperReadsTheCauseChain() {
        // mapError looks down the cause chain. An UnknownHostException gives UNKNOWN_HOST, and a
        // SocketTimeoutException wrapped in an IOException still gives SOCKET_TIMEOUT. A bare
        // IOException gives NETWORK_ERROR, and a StatusCodeError keeps its own code.
        assertEquals(StatusCode.UNKNOWN_HOST, NetworkErrorMapper.mapError(VolleyError(UnknownHostException())).statusCode)
        assertEquals(StatusCode.SOCKET_TIMEOUT, NetworkErrorMapper.mapError(VolleyError(IOException(SocketTimeoutException()))).statusCode)
        assertEquals(StatusCode.NETWORK_ERROR, NetworkErrorMapper.mapError(VolleyError(IOException())).statusCode)
        assertEquals(StatusCode.MSL_ERROR, NetworkErrorMapper.mapError(StatusCodeError(StatusCode.MSL_ERROR)).statusCode)
    }

    /** Registers the game session [id] through the SDK's SessionManager: "registered" or the failure. */
    private fun register(repository: GraphQLRepository, id: String): Any {
        // The listener can fire on another thread, and the queue carries its one result back.
        val results = LinkedBlockingQueue<Any>()
        SessionManager(id, RuntimeEnvironment.getApplication(), repository, object : SessionListener {
            override fun onSuccess() { results.add("registered") }
            override fun onError(status: BaseStatus) { results.add(status) }
        }).fetchSession()
        // poll waits at most 10 seconds and gives null on timeout, which the !! turns into a test
        // failure.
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
        // A session not yet registered is not live: the listener gets STATUS_FAILED.
        assertEquals(StatusCodes.STATUS_FAILED, live(repository, "game-1"))
        assertEquals("registered", register(repository, "game-1"))
        assertEquals("live", live(repository, "game-1"))
        // The device name is changed only after game-1's checks. From then on, registering a new
        // session gives SESSION_FAILED.
        Settings.Global.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Global.DEVICE_NAME, "blocked-device")
        assertEquals(StatusCodes.SESSION_FAILED, register(repository, "game-2"))
        // A reply without its result field: registering fails as a failed request; the status is not live.
        assertEquals(StatusCode.SESSION_REQUEST_FAILED, (register(repository, "no-result") as BaseStatus).statusCode)
        assertEquals(StatusCodes.STATUS_FAILED, live(repository, "no-result"))
    }

    @Test
    fun graphQLFailuresReachTheCaller() = runBlocking {
        val repository = repository()
        // An empty session id gives a reply with null data and an error naming sessionId; execute
        // returns this reply instead of throwing.
        val invalid = repository.execute(SessionRequest("", "pixel"))
        assertNull(invalid.data)
        assertTrue(invalid.errors!![0].message.contains("sessionId"))
        try {
            // Reading dataAssertNoErrors on a reply with errors throws an ApolloException.
            invalid.dataAssertNoErrors
            fail()
        } catch (e: ApolloException) {
        }
        try {
            // An HTTP 503 is thrown as an ApolloHttpException carrying the status code.
            repository.execute(StatusRequest("down"))
            fail()
        } catch (e: ApolloHttpException) {
            assertEquals(503, e.statusCode)
        }
        // With the backend stopped nothing answers, so execute throws ApolloNetworkException.
        backend.stop()
        try {
            repository.execute(StatusRequest("game-1"))
            fail()
        } catch (e: ApolloNetworkException) {
        }
    }

    @Test
    fun pinotAdaptersReadAndWriteTheirJson() {
        val json = """{"artwork":{"key":"k1","url":"https://img/1.png"}}"""
        // The reader is stepped into the outer object first, so ArtworkAdapter reads the "artwork"
        // field itself. On writing, the adapter emits that field inside the object the test opens
        // and closes.
        val reader = BufferedSourceJsonReader(Buffer().writeUtf8(json)).apply { beginObject() }
        val artwork = ArtworkAdapter.fromJson(reader, CustomScalarAdapters.Empty)
        assertEquals(Artwork(Image("k1", "https://img/1.png")), artwork)
        val out = Buffer()
        BufferedSinkJsonWriter(out).apply { beginObject(); ArtworkAdapter.toJson(this, CustomScalarAdapters.Empty, artwork); endObject(); flush() }
        // Writing gives back the input text exactly, key order included.
        assertEquals(json, out.readUtf8())
        val partial = BufferedSourceJsonReader(Buffer().writeUtf8("""{"artwork":{"key":"k2"}}""")).apply { beginObject() }
        // A missing url reads as null.
        assertEquals(Artwork(Image("k2", null)), ArtworkAdapter.fromJson(partial, CustomScalarAdapters.Empty))
        val action = BufferedSourceJsonReader(Buffer().writeUtf8("""{"type":"SOMETHING_NEW"}""")).apply { beginObject() }
        // A type the enum does not know reads as UNKNOWN__ instead of failing.
        assertEquals(ActionType.UNKNOWN__, ActionTypeAdapter.fromJson(action, CustomScalarAdapters.Empty).type)
    }
}
