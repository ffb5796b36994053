package backend

import android.app.Activity
import android.os.Looper
import app.platform.AgentListener
import com.netflix.games.NetflixGames
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.service.NetflixPlatformProvider
import com.netflix.mediaclient.service.user.GameUserManager
import com.netflix.mediaclient.service.user.LoginParams
import com.netflix.mediaclient.service.user.UserAgent
import device.DeviceDrm
import drm.DrmProvisioning
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import overrides.EndpointOverride
import device.AndroidKeyStoreStandIn
import java.time.Duration

/** Runs the main looper, moving its clock [step] at a time, until [done] or 30 s have passed. */
fun idleUntil(step: Duration = Duration.ZERO, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(step)
        Thread.sleep(10)
    }
}

/** [game] starts the SDK against this stand-in, as a game does; returns the user agent once the platform is ready. */
fun Backend.startSdk(game: Activity, step: Duration = Duration.ZERO): UserAgent {
    AndroidKeyStoreStandIn.install()
    DeviceDrm.provisioningUrl = url("/provision")
    EndpointOverride.url = url("/")
    var ready: UserAgent? = null
    NetflixGames.start(game, "test", object : AgentListener {
        override fun onReady(userAgent: UserAgent) { ready = userAgent }
        override fun onStatus(status: Status) = throw AssertionError("platform failed: $status")
    })
    idleUntil(step) { ready != null }
    return ready!!
}

/** Ann signs in with her password through the SDK's user agent. */
fun UserAgent.signInAnn(): Status =
    runBlocking { (this@signInAnn as GameUserManager).loginUser(LoginParams("ann@example.com", "secret-1", null, null, false, 0, null, null, null)) }

/** Ends a test that started the platform: the stand-in stops and the next test class starts afresh. */
fun Backend.stopWithPlatform() {
    stop()
    EndpointOverride.url = null
    DeviceDrm.reset()
    DrmProvisioning.instance = null
    ReflectionHelpers.setStaticField(NetflixPlatformProvider::class.java, "platform", null)
}
