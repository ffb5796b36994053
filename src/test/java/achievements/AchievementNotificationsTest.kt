package achievements

import android.app.Activity
import app.eventbatch.SubscriptionChannel
import app.socket.NetflixPlatformAgent
import app.socket.NetworkChangeCallback
import app.status.StatusCodes
import backend.Backend
import backend.idleUntil
import backend.installAccounts
import backend.installGameAccess
import backend.installGraphQL
import backend.installLiveChannel
import backend.installMsl
import backend.installTelemetry
import backend.installWidevine
import backend.pushUnlock
import backend.signInAnn
import backend.startSdk
import backend.stopWithPlatform
import com.netflix.games.NetflixGames
import com.netflix.mediaclient.service.NetflixPlatformProvider
import com.netflix.mediaclient.service.user.GameUserManager
import com.netflix.nfgsdk.R
import device.DeviceDrm
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowToast

/** An unlock the server pushes over the live channel shows its notification on the game. */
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

    @Test
    fun unlockPushedByTheServerIsShownOnTheGame() {
        // the game starts the SDK in its onCreate, so the SDK sees it come to the foreground
        val controller = Robolectric.buildActivity(Activity::class.java).create()
        val game = controller.get()
        val user = backend.startSdk(game, Duration.ofMillis(50))
        controller.start().resume()
        // a signed-in player with an active membership who chose a profile: the live channel opens only for one
        accounts.activate("ann@example.com")
        val manager = user as GameUserManager
        assertEquals(StatusCodes.OK, user.signInAnn())
        val registry = NetflixPlatformProvider.getNetflixPlatform()!!.agentRegistry
        assertEquals(StatusCodes.OK, runBlocking { manager.selectProfile("p-ann", null) }.status)

        NetflixGames.instance.uiApi.startAchievementNotifications()
        // the system service the live channel registers its network callback with is named by a hidden string: the test calls it
        val platformAgent = registry.getAgent(NetflixPlatformAgent::class.java)!!
        NetworkChangeCallback(platformAgent.socketClient!!).onAvailable(ShadowNetwork.newInstance(1))
        val unlocks = channel.nextBatch(15)!!.getJSONArray("events").getJSONObject(0)
        assertEquals("achievementUnlocked", unlocks.getString("key"))
        assertEquals(NetflixPlatformProvider.gamePlaySessionId, unlocks.getJSONObject("data").getString("gamePlaySessionId"))
        val batcher = platformAgent.eventQueue.listeners.single() as SubscriptionChannel
        idleUntil(Duration.ofMillis(50)) { batcher.findItem(channel.subscriptions.keys.last()) != null }
        channel.pushUnlock("First win")
        idleUntil(Duration.ofMillis(50)) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(game.getString(R.string.achievement_unlocked_notification, "First win"), ShadowToast.getTextOfLatestToast())
    }
}
