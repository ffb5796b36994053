package example

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import backend.Backend
import backend.installAccounts
import backend.installAchievementSync
import backend.installDiscovery
import backend.installGameAccess
import backend.installGames
import backend.installGraphQL
import backend.installHandles
import backend.installMsl
import backend.installTelemetry
import backend.installWidevine
import com.netflix.depp.impl.pinot.model.ServerElementSectionData.ListSection
import com.netflix.mediaclient.ui.click
import com.netflix.mediaclient.ui.composeNodes
import com.netflix.mediaclient.ui.menu.MenuActivity
import com.netflix.mediaclient.ui.menu.discoverylanding.DiscoveryMenuFragment
import com.netflix.mediaclient.ui.profiles_gate.ProfileView
import com.netflix.mediaclient.ui.profiles_gate.ProfilesGateActivity
import com.netflix.mediaclient.ui.profiles_gate.pin.ProfilePinDialogFragment
import com.netflix.nfgsdk.R
import device.DeviceDrm
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import overrides.EndpointOverride
import device.AndroidKeyStoreStandIn
import java.io.File
import java.time.Duration

/**
 * Runs the example game against the stand-in backend: each SDK screen it opens is shown, saved as a PNG
 * under target/example-screens/ and closed, until the game has made all its calls.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [DeviceDrm::class])
class ExampleRun {
    private val backend = Backend().apply {
        val accounts = installAccounts()
        installMsl(); installWidevine(); installGameAccess(); installTelemetry(); installAchievementSync(accounts); installDiscovery(accounts); installGames(); installHandles(); installGraphQL()
    }.start()

    @After
    fun tearDown() {
        backend.stop()
        EndpointOverride.url = null
    }

    @Test
    fun run() {
        AndroidKeyStoreStandIn.install()
        DeviceDrm.provisioningUrl = backend.url("/provision")
        EndpointOverride.url = backend.url("/")
        val game = Robolectric.buildActivity(ExampleGameActivity::class.java).setup().get()
        val dir = File("target/example-screens").apply { mkdirs() }
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val end = System.currentTimeMillis() + 120_000
        while (!game.done.isCompleted && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
            val intent = app.nextStartedActivity ?: continue
            val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            runCatching {
                val screen = Robolectric.buildActivity(type, intent).setup()
                // a second for what the screen loads
                repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20) }
                save(screen.get().window.decorView, File(dir, "${type.simpleName}.png"))
                tap(screen.get(), dir)
                screen.get().finish()
                screen.pause().stop().destroy()
            }.onFailure { println("[example] screen ${type.simpleName} failed: $it") }
        }
        println("[example] done: ${game.done.isCompleted}; screens saved: ${dir.list()?.sorted()}")
    }

    private val saved = mutableListOf<String>()

    /**
     * What the player taps once a screen is shown: the game handle in the menu and the first game tile on the
     * discovery landing (their screens open next), and Kid, who has a PIN, in the profiles gate (the PIN dialog is saved).
     */
    private fun tap(activity: Activity, dir: File) {
        activity.findViewById<View>(R.id.manage_game_handle_button)?.performClick()
        ((activity as? MenuActivity)?.supportFragmentManager?.fragments?.singleOrNull() as? DiscoveryMenuFragment)?.let { landing ->
            val tile = landing.discoveryViewModel.discoveryViewState.value.data!!.sections.filterIsInstance<ListSection>().first().entities.first()
            composeNodes(activity, R.id.screen_container).click(tile.entity.title!!)
        }
        if (activity !is ProfilesGateActivity) return
        val root = activity.findViewById<ViewGroup>(R.id.constraintLayoutRoot)
        (0 until root.childCount).map(root::getChildAt).filterIsInstance<ProfileView>().first { it.profileName.text == "Kid" }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val pin = activity.supportFragmentManager.fragments.filterIsInstance<ProfilePinDialogFragment>().single()
        save(pin.requireDialog().window!!.decorView, File(dir, "ProfilePinDialog.png"))
        // 100 ms on, the dialog asks for the keyboard through the input service's hidden name, which finds none
        runCatching { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)) }.onFailure { println("[example] PIN dialog failed: $it") }
    }

    /** Saves the screen as [first], or as its n-th of the run. */
    private fun save(view: View, first: File) {
        val n = saved.count { it == first.path }.also { saved += first.path }
        val file = if (n == 0) first else File(first.parent, "${first.nameWithoutExtension}-${n + 1}.png")
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("[example] screen ${file.path}")
    }
}
