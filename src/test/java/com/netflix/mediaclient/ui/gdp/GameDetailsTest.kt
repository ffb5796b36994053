/*
 * An end-to-end Robolectric test of the game details screen. The init block registers routes on a
 * Backend and starts it. openMenu starts the SDK from a bare activity, signs in and drives
 * completeShowHomeMenuFlow to a MenuActivity. openDetails turns the intent fired by a tile tap
 * into a GdpActivity. Compose nodes under R.id.container are read and clicked by their text, and
 * tearDown calls stopWithPlatform after each test.
 */
package com.netflix.mediaclient.ui.gdp

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import backend.Backend
import backend.idleUntil
import backend.installAccounts
import backend.installDiscovery
import backend.installGameAccess
import backend.installGames
import backend.installGraphQL
import backend.installMsl
import backend.installTelemetry
import backend.installWidevine
import backend.signInAnn
import backend.startSdk
import backend.stopWithPlatform
import com.netflix.games.NetflixGames
import com.netflix.mediaclient.ui.click
import com.netflix.mediaclient.ui.composeNodes
import com.netflix.mediaclient.ui.menu.MenuActivity
import com.netflix.mediaclient.ui.menu.MenuSettingType
import com.netflix.mediaclient.ui.texts
import com.netflix.nfgsdk.R
import device.DeviceDrm
import java.time.Duration
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * Game details opened by a game tile of the menu: loading, then the page from the stand-in's catalogue;
 * install or launch, share, a related game; the error page when the server fails.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceDrm::class])
class GameDetailsTest {
    /**
     * JUnit creates a new instance for each test method, so each test gets its own Backend and
     * accounts.
     */
    private val backend = Backend()
    /**
     * Kept as a field so that openMenu can activate a member before signing in.
     */
    private val accounts = backend.installAccounts()
    private lateinit var menu: MenuActivity

    init {
        // All routes are installed before start() is called. installDiscovery receives the same
        // accounts object that openMenu activates.
        backend.run { installMsl(); installWidevine(); installGameAccess(); installTelemetry(); installDiscovery(accounts); installGames(); installGraphQL(); start() }
    }

    @After
    fun tearDown() {
        backend.stopWithPlatform()
    }

    /**
     * Fixes idleUntil's Duration argument at 100 ms for every wait in this class.
     */
    private fun idle(until: () -> Boolean) = idleUntil(Duration.ofMillis(100), until)

    /** The game starts the SDK, Ann (an active member) signs in and the game opens the menu with its game tiles. */
    private fun openMenu() {
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        // startSdk returns the UserAgent that signs in below.
        val user = backend.startSdk(game, Duration.ofMillis(100))
        // The member is activated before signInAnn runs.
        accounts.activate("ann@example.com")
        user.signInAnn()
        // completeShowHomeMenuFlow suspends, so it is launched on the main scope. Idling the main
        // looper then lets it fire the menu's start intent.
        MainScope().launch { NetflixGames.instance.uiApi.completeShowHomeMenuFlow(game, MenuSettingType.DISCOVERY) }
        shadowOf(Looper.getMainLooper()).idle()
        // Robolectric records started intents but does not launch them, so the MenuActivity is
        // built from the intent the game recorded.
        menu = Robolectric.buildActivity(MenuActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        // The tile's text in the Compose tree shows that the catalogue has loaded.
        idle { "Kart Dash" in composeNodes(menu, R.id.screen_container).texts() }
    }

    /** The player taps the menu's [tile]: its details open. */
    private fun openDetails(tile: String): GdpActivity {
        composeNodes(menu, R.id.screen_container).click(tile)
        // Same pattern as the menu: the intent started by the tap is turned into a built
        // GdpActivity.
        return Robolectric.buildActivity(GdpActivity::class.java, shadowOf(menu).nextStartedActivity).setup().get()
    }

    private fun texts(activity: Activity) = composeNodes(activity, R.id.container).texts()

    private fun click(activity: Activity, text: String) = composeNodes(activity, R.id.container).click(text)

    @Test
    fun detailsLoadThenStoreLaunchShareRelatedGameAndErrorPage() {
        openMenu()
        val gdp = openDetails("Puzzle Pop")
        // The details load asynchronously, so the test waits for one of the page's texts before it
        // reads the whole list.
        idle { "Tiles" in texts(gdp) }
        val shown = texts(gdp)
        assertTrue(shown.toString(), shown.containsAll(listOf("Tiles", "Puzzle", "Get the game", "Share", "Rally", "Rated 3 by PEGI")))

        click(gdp, "Get the game")
        // Here the install button ends in the browser_unavailable toast.
        assertEquals(gdp.getString(R.string.browser_unavailable), ShadowToast.getTextOfLatestToast())
        click(gdp, "Share")
        // Share goes through a chooser intent, not to a direct target.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(gdp).nextStartedActivity.action)
        click(gdp, "Rally")
        // Tapping the related game finishes this screen and starts a new GdpActivity.
        assertTrue(gdp.isFinishing)
        assertEquals(GdpActivity::class.java.name, shadowOf(gdp).nextStartedActivity.component!!.className)

        // Registers a launcher activity for the game's package so the package manager reports the
        // game as installed. Details opened after this show Play instead of Get the game.
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.tiles")
        shadowOf(gdp.packageManager).addResolveInfoForIntent(launcher, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.example.tiles"; name = "com.example.tiles.Main" }
        })
        val installed = openDetails("Puzzle Pop")
        idle { "Play" in texts(installed) }
        click(installed, "Play")
        // Play starts the launcher activity registered for that package.
        assertEquals("com.example.tiles", shadowOf(installed).nextStartedActivity.component?.packageName)

        // With the backend stopped, the next details request fails and must bring up the gdp_error
        // page.
        backend.stop()
        val failed = openDetails("Kart Dash")
        idle { gdp.getString(R.string.gdp_error) in texts(failed) }
        // The message argument prints the shown texts if the assertion fails.
        assertTrue(texts(failed).toString(), gdp.getString(R.string.gdp_error) in texts(failed))
    }
}
