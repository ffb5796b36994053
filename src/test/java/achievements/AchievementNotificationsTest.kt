package achievements

import backend.stopWithPlatform
import android.app.Activity
import android.os.Looper
import app.eventbatch.EventBatcher2
import app.platform.AgentListener
import app.status.StatusCodes
import app.socket.NetflixPlatformAgent
import app.socket.NetworkChangeCallback
import backend.Backend
import backend.installGameAccess
import backend.installGraphQL
import backend.installLiveChannel
import backend.installAccounts
import backend.installMsl
import backend.installTelemetry
import backend.installWidevine
import backend.pushUnlock
import com.netflix.games.NetflixGames
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.service.NetflixPlatformProvider
import com.netflix.mediaclient.service.user.GameUserManager
import com.netflix.mediaclient.service.user.LoginParams
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.nfgsdk.R
import device.DeviceDrm
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowToast
import overrides.EndpointOverride
import standin.keystore.AndroidKeyStoreStandIn
import java.time.Duration

/** J54: an unlock the server pushes over the live channel shows its notification on the game. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceDrm::class])
class AchievementNotificationsTest {
    private val backend = Backend()
    private val msl = backend.installMsl()
    private val channel = backend.installLiveChannel(msl::signedWithSession)
    private val accounts = backend.installAccounts()

    init {
        backend.apply { installWidevine(); installGameAccess(); installTelemetry(); installGraphQL() }.start()
    }

    @After
    fun tearDown() {
        NetflixPlatformProvider.getNetflixPlatform()?.agentRegistry?.getAgent(NetflixPlatformAgent::class.java)?.socketClient?.disconnect("test over", false)
        backend.stopWithPlatform()
    }

    private fun idle(until: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!until() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    @Test
    fun unlockPushedByTheServerIsShownOnTheGame() {
        AndroidKeyStoreStandIn.install()
        DeviceDrm.provisioningUrl = backend.url("/provision")
        EndpointOverride.url = backend.url("/")
        // the game starts the SDK in its onCreate, so the SDK sees it come to the foreground
        val controller = Robolectric.buildActivity(Activity::class.java).create()
        val game = controller.get()
        var user: UserAgent? = null
        NetflixGames.start(game, "1.0", object : AgentListener {
            override fun onReady(userAgent: UserAgent) { user = userAgent }
            override fun onStatus(status: Status) = throw AssertionError("platform failed: $status")
        })
        controller.start().resume()
        idle { user != null }
        // a signed-in player with an active membership who chose a profile: the live channel opens only for one
        accounts.activate("ann@example.com")
        val manager = user as GameUserManager
        assertEquals(StatusCodes.OK, runBlocking { manager.loginUser(LoginParams("ann@example.com", "secret-1", null, null, false, 0, null, null, null)) })
        val registry = NetflixPlatformProvider.getNetflixPlatform()!!.agentRegistry
        assertEquals(StatusCodes.OK, runBlocking { manager.selectProfile("p-ann", null) }.status)

        NetflixGames.instance.uiApi.startAchievementNotifications()
        // the system service the live channel registers its network callback with is named by a hidden string: the test calls it
        val platformAgent = registry.getAgent(NetflixPlatformAgent::class.java)!!
        NetworkChangeCallback(platformAgent.socketClient!!).onAvailable(ShadowNetwork.newInstance(1))
        val unlocks = channel.nextBatch(15)!!.getJSONArray("events").getJSONObject(0)
        assertEquals("achievementUnlocked", unlocks.getString("key"))
        assertEquals(NetflixPlatformProvider.gamePlaySessionId, unlocks.getJSONObject("data").getString("gamePlaySessionId"))
        val batcher = platformAgent.eventQueue.listeners.single() as EventBatcher2
        idle { batcher.findItem(channel.subscriptions.keys.last()) != null }
        channel.pushUnlock("First win")
        idle { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(game.getString(R.string.achievement_unlocked_notification, "First win"), ShadowToast.getTextOfLatestToast())
    }
}
