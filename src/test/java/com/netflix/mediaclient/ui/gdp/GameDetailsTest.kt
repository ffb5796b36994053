package com.netflix.mediaclient.ui.gdp

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import backend.Backend
import backend.idleUntil
import backend.installAccounts
import backend.installGameAccess
import backend.installGames
import backend.installGraphQL
import backend.installMsl
import backend.installTelemetry
import backend.installWidevine
import backend.startSdk
import backend.stopWithPlatform
import com.netflix.cl.model.AppView
import com.netflix.games.discovery.models.GameTrackingInfo
import com.netflix.mediaclient.ui.NetflixActivity
import com.netflix.mediaclient.ui.NetflixActivityResult
import com.netflix.mediaclient.ui.NetflixActivityStateManager
import com.netflix.mediaclient.ui.click
import com.netflix.mediaclient.ui.composeNodes
import com.netflix.mediaclient.ui.texts
import com.netflix.mediaclient.util.DeepLinkLauncher
import com.netflix.nfgsdk.R
import device.DeviceDrm
import java.time.Duration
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
 * J52: game details opened as the menu opens them (DeepLinkLauncher.openGdpActivity): loading, then the page
 * from the stand-in's catalogue; install or launch, share, a related game; the error page when the server fails.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceDrm::class])
class GameDetailsTest {
    private val backend = Backend().apply {
        installMsl(); installWidevine(); installAccounts(); installGameAccess(); installTelemetry(); installGames(); installGraphQL()
    }.start()

    /** The screen the menu opens game details from. */
    class MenuHost : NetflixActivity() {
        override val netflixActivityName = NetflixActivityStateManager.NetflixActivityName.SdkAuthActivity
        override val netflixActivityResult: NetflixActivityResult? = null
        override val uiScreen = AppView.netflixGameMenu
    }

    @After
    fun tearDown() {
        backend.stopWithPlatform()
    }

    private fun idle(until: () -> Boolean) = idleUntil(Duration.ofMillis(100), until)

    private fun openDetails(gameId: Int): Pair<MenuHost, GdpActivity> {
        backend.startSdk(Robolectric.buildActivity(Activity::class.java).setup().get(), Duration.ofMillis(100))
        val menu = Robolectric.buildActivity(MenuHost::class.java, NetflixActivity.addNetflixActivitySessionKey(Intent(), "menu"))
            .also { it.get().setTheme(R.style.SdkTheme) }.setup().get()
        DeepLinkLauncher.openGdpActivity(menu, gameId, "meta-$gameId", GameTrackingInfo(gameId, "", "", 0, 0, null, null))
        val intent = shadowOf(menu).nextStartedActivity
        assertEquals(GdpActivity::class.java.name, intent.component!!.className)
        return menu to Robolectric.buildActivity(GdpActivity::class.java, intent).setup().get()
    }

    private fun texts(activity: Activity) = composeNodes(activity, R.id.container).texts()

    private fun click(activity: Activity, text: String) = composeNodes(activity, R.id.container).click(text)

    @Test
    fun detailsLoadThenStoreLaunchShareRelatedGameAndErrorPage() {
        val (_, gdp) = openDetails(101)
        idle { "Tiles" in texts(gdp) }
        val shown = texts(gdp)
        assertTrue(shown.toString(), shown.containsAll(listOf("Tiles", "Puzzle", "Get the game", "Share", "Rally", "Rated 3 by PEGI")))

        click(gdp, "Get the game")
        assertEquals(gdp.getString(R.string.browser_unavailable), ShadowToast.getTextOfLatestToast())
        click(gdp, "Share")
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(gdp).nextStartedActivity.action)
        click(gdp, "Rally")
        assertTrue(gdp.isFinishing)
        assertEquals(GdpActivity::class.java.name, shadowOf(gdp).nextStartedActivity.component!!.className)

        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.tiles")
        shadowOf(gdp.packageManager).addResolveInfoForIntent(launcher, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.example.tiles"; name = "com.example.tiles.Main" }
        })
        val (_, installed) = openDetails(101)
        idle { "Play" in texts(installed) }
        click(installed, "Play")
        assertEquals("com.example.tiles", shadowOf(installed).nextStartedActivity.component?.packageName)

        backend.stop()
        val (_, failed) = openDetails(102)
        idle { gdp.getString(R.string.gdp_error) in texts(failed) }
        assertTrue(texts(failed).toString(), gdp.getString(R.string.gdp_error) in texts(failed))
    }
}
