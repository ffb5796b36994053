/*
 * Checks the menu button that the UI API floats over a game activity. It shows only once a user is
 * signed in, greets by profile name the first time per process until a reset, opens the menu
 * activity on a tap and hides on request. A custom event sender on Logger turns each logged event
 * into a "type command" string, and the final assert compares that sequence with the calls made.
 */
package com.netflix.mediaclient.ui.game.menubutton

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import backend.Backend
import backend.installAccounts
import backend.installGameAccess
import backend.installGraphQL
import backend.installMsl
import backend.installTelemetry
import backend.installWidevine
import backend.signInAnn
import backend.startSdk
import backend.stopWithPlatform
import com.netflix.cl.EventSender
import com.netflix.cl.Logger
import com.netflix.games.NetflixGames
import com.netflix.games.player.access.Location
import com.netflix.mediaclient.ui.menu.MenuActivity
import com.netflix.nfgsdk.R
import device.DeviceDrm
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The menu button over the game, for a signed-in user only; hide, reset, and a tap opens the menu. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceDrm::class])
class GameMenuButtonTest {
    private val app = RuntimeEnvironment.getApplication()
    private val backend = Backend()
    private val accounts = backend.installAccounts()

    init {
        backend.run { installMsl(); installWidevine(); installGameAccess(); installTelemetry(); installGraphQL(); start() }
    }

    @After
    fun tearDown() = backend.stopWithPlatform()

    /**
     * The header of the most recent popup; this throws if no popup has been shown yet.
     */
    private fun header() = shadowOf(app).latestPopupWindow!!.contentView.findViewById<TextView>(R.id.header_text)

    @Test
    fun showHideResetAndTap() {
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        val user = backend.startSdk(game)
        val ui = NetflixGames.instance.uiApi
        // A copy-on-write list, so the sender's appends and the test's later read need no locking.
        val logged = CopyOnWriteArrayList<String>()
        // Each entry keeps the part of the type after the last dot, then a space and the command,
        // which is empty when absent: a type ending in .Presented with no command becomes
        // "Presented ".
        Logger.eventSender = EventSender { e -> e.toJSONObject().getJSONArray("events").let { a -> (0 until a.length()).mapTo(logged) { a.getJSONObject(it).run { optString("type").substringAfterLast('.') + " " + optString("command") } } } }

        // Signed out, the call still reports success but puts up no popup.
        assertTrue(ui.showNetflixMenuButton(user, game, Location.TopRight).isSuccess)
        assertNull("no button for a signed-out user", shadowOf(app).latestPopupWindow?.contentView)

        accounts.activate("ann@example.com")
        user.signInAnn()
        ui.showNetflixMenuButton(user, game, Location.TopRight)
        shadowOf(Looper.getMainLooper()).idle()
        val popup = shadowOf(app).latestPopupWindow!!
        assertTrue(popup.isShowing)
        assertEquals("Welcome, Ann", header().text.toString())
        assertEquals(View.VISIBLE, header().visibility)

        popup.contentView.performClick()
        assertEquals(MenuActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // the welcome text shows once per process, until reset
        ui.showNetflixMenuButton(user, game, Location.BottomLeft)
        // The second show skips the welcome header.
        assertEquals(View.GONE, header().visibility)
        ui.clearAndResetAllNetflixMenus()
        ui.showNetflixMenuButton(user, game, Location.BottomLeft)
        assertEquals(View.VISIBLE, header().visibility)

        assertTrue(ui.hideNetflixMenuButton(game).isSuccess)
        assertFalse(shadowOf(app).latestPopupWindow!!.isShowing)
        // flush pushes buffered events through the sender before the list is read.
        Logger.flush()
        val (show, shown) = "NetflixAccessButtonRequest ShowCommand" to "Presented "
        // Trace: the signed-out show logs a ShowCommand with no presentation. Each later show logs
        // ShowCommand and then Presented, the tap adds Selected ViewAccountMenuCommand, and hide
        // adds HideCommand.
        assertEquals(listOf(show, show, shown, "Selected ViewAccountMenuCommand", show, shown, show, shown, "NetflixAccessButtonRequest HideCommand"),
            logged.filter { it.startsWith("NetflixAccess") || it == shown || it.startsWith("Selected") })
    }
}
