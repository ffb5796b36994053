/*
 * Stand-in for the platform's servers (not the real service): one small server on 127.0.0.1 that the
 * tests and the example start. It answers from stubs/backend/data.json and keeps state in memory.
 * Each part of the SDK adds its answers as routes (install* functions in this package); a GraphQL answer
 * leaves with only the fields its document selects.
 */
package backend

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import java.io.File
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList

class Backend(dataFile: File = File("stubs/backend/data.json")) : Dispatcher() {
    val data = JSONObject(dataFile.readText())
    val received: MutableList<RecordedRequest> = CopyOnWriteArrayList()
    /** The profiles of the account signed in at the account server (set by its install), read by the other servers. */
    @Volatile
    var signedInProfiles: (() -> List<String>)? = null
    private val server = MockWebServer()
    private val routes = mutableListOf<Pair<(RecordedRequest) -> Boolean, (RecordedRequest) -> MockResponse>>()

    /** Answers requests that [match] accepts with [answer]; the first route added wins. */
    fun route(match: (RecordedRequest) -> Boolean, answer: (RecordedRequest) -> MockResponse) {
        routes += match to answer
    }

    fun start(): Backend {
        server.dispatcher = this
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return this
    }

    fun stop() = server.shutdown()

    /** The base URL of this server, for the SDK's endpoint setting. */
    fun url(path: String = "/"): String = server.url(path).toString()

    override fun dispatch(request: RecordedRequest): MockResponse {
        received += request
        val answer = synchronized(routes) { routes.firstOrNull { it.first(request) }?.second }
        val response = answer?.invoke(request) ?: return MockResponse().setResponseCode(404)
        return graphQLBody(request)?.let { selectedOnly(it, response) } ?: response
    }
}
