package gamesession

import android.app.Activity
import app.gamesession.AppSettings
import app.gamesession.AuthChecker
import app.gamesession.GameState
import app.gamesession.MailFailure
import app.gamesession.ProfileAgent
import app.gamesession.SupportConstants
import app.platform.AgentCallback
import app.platform.AgentRegistry
import authresult.Failure
import authresult.Success
import backend.Backend
import backend.installGameAccess
import backend.installGraphQL
import backend.refuseGamerAccess
import backend.setAccountActive
import com.netflix.cl.EventSender
import com.netflix.cl.Logger
import com.netflix.mediaclient.StatusCode
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.mediaclient.servicemgr.interface_.user.UserProfile
import com.netflix.mediaclient.ui.api.SdkUiApi
import com.netflix.mediaclient.util.ContextPrefs
import com.netflix.nfgsdk.internal.PlatformClientContext
import graphql.SupportConstants as Repository
import kotlinx.coroutines.runBlocking
import net.norvivia.NetworkClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import transport.DeviceIdentity
import transport.StringDecryptor
import java.util.concurrent.CopyOnWriteArrayList
import java.lang.reflect.Proxy
import java.time.Duration
import kotlin.coroutines.Continuation

/** J36 game-play session logging and J34 the gamer access token check with its failure actions. */
@RunWith(RobolectricTestRunner::class)
class GameSessionTest {
    private val app = RuntimeEnvironment.getApplication()
    private val backend = Backend().apply { installGameAccess(); installGraphQL() }.start()
    private val calls: MutableList<String> = CopyOnWriteArrayList()
    private val events: MutableList<String> = CopyOnWriteArrayList()
    private var loggedIn = UserAgent.UserState.LOGGED_IN
    private val userAgent = recorder(UserAgent::class.java, mapOf(
        "getAgentName" to "user",
        "getUserState" to { loggedIn },
        "getCurrentProfile" to UserProfile("p1", "Player", null, "en", false, null, null, null, "gamer-0"),
        "getCurrentProfileGuid" to "p1",
        "isCurrentProfileActivated" to true,
        "getGraphQLRepository" to Repository(DeviceIdentity(StringDecryptor(backend.url("/graphql"), NetworkClient(app))), null),
    ))
    private val context = PlatformClientContext(app, "1").apply { setSdkUiApi(recorder(SdkUiApi::class.java, emptyMap())) }

    init {
        Logger.eventSender = EventSender { envelope ->
            val list = envelope.toJSONObject().getJSONArray("events")
            synchronized(events) { (0 until list.length()).forEach { events += list.getJSONObject(it).getString("type") } }
        }
    }

    @After
    fun stop() {
        Logger.eventSender = null
        backend.stop()
    }

    /** Answers an interface's calls from [answers] by method name (a function is called) and records each call. */
    private fun <T> recorder(type: Class<T>, answers: Map<String, Any?>): T =
        type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
            when (method.name) {
                "equals" -> proxy === args?.get(0)
                "hashCode" -> System.identityHashCode(proxy)
                "toString" -> type.simpleName
                else -> {
                    val shown = args.orEmpty().filter { it !is Continuation<*> }
                    synchronized(calls) { calls += method.name + shown.joinToString(",", "(", ")") }
                    when (val answer = answers[method.name]) {
                        is Function0<*> -> answer()
                        null -> if (method.returnType == java.lang.Boolean.TYPE) false else if (args?.lastOrNull() is Continuation<*>) Unit else null
                        else -> answer
                    }
                }
            }
        })

    private fun waitFor(call: String) {
        val end = System.currentTimeMillis() + 10_000
        while (synchronized(calls) { calls.none { it.startsWith(call) } } && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue("$call in $calls", synchronized(calls) { calls.any { it.startsWith(call) } })
    }

    private fun count(type: String): Int {
        Logger.flush()
        return synchronized(events) { events.count { it == type } }
    }

    @Test
    fun sessionStartsInFrontBeatsEveryMinuteAndStopsInBackground() {
        val registry = AgentRegistry(context, listOf(userAgent))
        registry.connectionTracker
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        val agent = ProfileAgent(context, emptyList()).apply { attach(registry) }
        agent.initialize(recorder(AgentCallback::class.java, emptyMap()))
        assertEquals(1, count("game.GameplayStart"))
        assertTrue(calls.any { it.startsWith("onAgentStatus") && it.endsWith(",OK)") })
        // the start checks the gamer access: the account is not active, so the error screen flow runs
        waitFor("completeErrorActivityForStatusFlow(NOT_ELIGIBLE_FOR_GAMES")

        val worker = shadowOf(registry.workerThread().looper)
        Thread.sleep(5)
        worker.idle()
        worker.idleFor(Duration.ofSeconds(60))
        assertEquals(2, count("game.GameHeartbeat"))

        activity.pause().stop()
        worker.idle()
        worker.idleFor(Duration.ofSeconds(120))
        assertEquals(1, count("game.GameplayStop"))
        assertEquals(2, count("game.GameHeartbeat"))
        assertEquals(agent.sessionId(), agent.gameState.sessionId())
    }

    @Test
    fun eachRefusalRunsItsActionAndSuccessKeepsTheToken() = runBlocking {
        val checker = AuthChecker(context, userAgent, GameState(app), SupportConstants(app), AppSettings(app))

        backend.refuseGamerAccess("p1", "FREE_PLAY_LIMIT")
        assertTrue(checker.checkAuth("t") is Success)
        assertTrue(calls.contains("requestNgpAccessLogout(AUTH_CHECK_FAILED)"))
        backend.refuseGamerAccess("p1", "RETRY_LATER")
        checker.checkAuth("t")
        waitFor("completeLoginPasswordUIFlow")
        backend.refuseGamerAccess("p1", "PLATFORM_ERROR")
        checker.checkAuth("t")
        waitFor("completeErrorActivityForStatusFlow(PLATFORM_GENERIC")
        assertEquals(3, count("game.AuthCheckFailed"))

        loggedIn = UserAgent.UserState.NO_PROFILE
        assertEquals(StatusCode.NOT_LOGGED_IN, (checker.checkAuth("t") as Failure).status().statusCode)
        loggedIn = UserAgent.UserState.LOGGED_IN

        backend.refuseGamerAccess("p1", null)
        backend.setAccountActive("p1")
        val result = checker.checkAuth("t") as Success
        assertEquals("gamer-p1-1", result.gamerAccessToken())
        assertTrue(calls.contains("onGamerAccessTokenRenewed(gamer-p1-1)"))
        // token and expiry are kept under the same hidden key: the expiry is what stays
        assertEquals(result.expiry()!!.toLong(), ContextPrefs.getLong(app, MailFailure.decode(""), 0L))
        assertEquals(1, count("game.AuthCheckSucceeded"))
    }
}
