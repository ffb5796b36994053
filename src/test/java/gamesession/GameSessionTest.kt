package gamesession

import android.app.Activity
import android.os.Looper
import app.gamesession.GamerAccessRefusalFlow
import backend.Backend
import backend.idleUntil
import backend.installAccounts
import backend.installGameAccess
import backend.installGraphQL
import backend.installMsl
import backend.installTelemetry
import backend.installWidevine
import backend.refuseGamerAccess
import backend.setAccountActive
import backend.signInAnn
import backend.startSdk
import backend.stopWithPlatform
import com.netflix.cl.EventSender
import com.netflix.cl.Logger
import com.netflix.games.NetflixGames
import com.netflix.mediaclient.service.NetflixPlatformImpl
import com.netflix.mediaclient.service.user.GameUserManager
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.mediaclient.util.ContextPrefs
import device.DeviceDrm
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** Game-play session logging and the gamer access token check with its failure actions, as the started SDK runs them. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceDrm::class])
class GameSessionTest {
    private val app = RuntimeEnvironment.getApplication()
    private val backend = Backend()
    private val accounts = backend.installAccounts()
    private val events: MutableList<String> = CopyOnWriteArrayList()
    private lateinit var game: ActivityController<Activity>
    private lateinit var user: UserAgent

    init {
        backend.run { installMsl(); installWidevine(); installGameAccess(); installTelemetry(); installGraphQL(); start() }
    }

    @After
    fun tearDown() {
        Logger.eventSender = null
        backend.stopWithPlatform()
    }

    /** The game starts the SDK, Ann (an active member) signs in and picks her profile; then the game comes to the front. */
    private fun start() {
        game = Robolectric.buildActivity(Activity::class.java).setup()
        user = backend.startSdk(game.get())
        accounts.activate("ann@example.com")
        user.signInAnn()
        runBlocking { (user as GameUserManager).selectProfile("p-ann", null) }
        Logger.eventSender = EventSender { envelope ->
            val list = envelope.toJSONObject().getJSONArray("events")
            (0 until list.length()).forEach { events += list.getJSONObject(it).getString("type") }
        }
        backToFront()
    }

    private fun count(type: String): Int {
        Logger.flush()
        return events.count { it == type }
    }

    /** The game goes to the background and back to the front: a new session starts and checks the access token. */
    private fun backToFront() {
        game.pause().stop()
        game.restart().resume()
    }

    private fun started() = shadowOf(app).nextStartedActivity?.component?.className?.substringAfterLast('.')

    @Test
    fun sessionStartsInFrontBeatsEveryMinuteAndStopsInBackground() {
        start()
        val worker = shadowOf((NetflixGames.instance.platform as NetflixPlatformImpl).agentRegistry.workerThread().looper)
        Thread.sleep(5)
        worker.idle()
        assertEquals(1, count("game.GameplayStart"))
        // the front's first beat counts only once some play time has passed: a minute on, one beat more
        val beats = count("game.GameHeartbeat")
        worker.idleFor(Duration.ofSeconds(60))
        assertEquals(beats + 1, count("game.GameHeartbeat"))

        game.pause().stop()
        worker.idle()
        worker.idleFor(Duration.ofSeconds(120))
        assertEquals(1, count("game.GameplayStop"))
        assertEquals(beats + 1, count("game.GameHeartbeat"))
    }

    @Test
    fun eachRefusalRunsItsActionAndSuccessKeepsTheToken() {
        backend.refuseGamerAccess("p-ann", "RETRY_LATER")
        start()
        idleUntil { started() == "SdkAuthActivity" }
        backend.refuseGamerAccess("p-ann", "PLATFORM_ERROR")
        backToFront()
        idleUntil { started() == "SdkErrorActivity" }
        assertEquals(2, count("game.AuthCheckFailed"))

        backend.refuseGamerAccess("p-ann", null)
        backend.setAccountActive("p-ann")
        backToFront()
        idleUntil { user.currentProfile?.gamerAccessToken == "gamer-p-ann-1" }
        assertEquals("gamer-p-ann-1", user.currentProfile?.gamerAccessToken)
        // token and expiry are kept under the same hidden key: the expiry is what stays
        assertTrue(ContextPrefs.getLong(app, GamerAccessRefusalFlow.decode(""), 0L) > System.currentTimeMillis())
        // the token is handed on before the success is logged, on the session's own thread
        idleUntil { count("game.AuthCheckSucceeded") > 0 }
        assertEquals(1, count("game.AuthCheckSucceeded"))

        backend.refuseGamerAccess("p-ann", "FREE_PLAY_LIMIT")
        backToFront()
        idleUntil { user.userState == UserAgent.UserState.NO_PROFILE }
        assertEquals(UserAgent.UserState.NO_PROFILE, user.userState)
    }
}
