package com.netflix.mediaclient.ui.game.menubutton

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.netflix.games.player.access.Location
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.mediaclient.servicemgr.interface_.user.UserProfile
import com.netflix.mediaclient.ui.impl.SdkUICL
import com.netflix.mediaclient.ui.menu.MenuActivity
import com.netflix.nfgsdk.R
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J51: the menu button over the game, for a signed-in user only; hide, reset, and a tap opens the menu. */
@RunWith(RobolectricTestRunner::class)
class GameMenuButtonTest {
    private val app = RuntimeEnvironment.getApplication()
    private val logged = mutableListOf<String>()
    private val logger = Proxy.newProxyInstance(SdkUICL::class.java.classLoader, arrayOf(SdkUICL::class.java)) { _, m, _ ->
        logged += m.name; Unit
    } as SdkUICL

    private fun userAgent(signedIn: Boolean) = Proxy.newProxyInstance(UserAgent::class.java.classLoader, arrayOf(UserAgent::class.java)) { _, m, _ ->
        when (m.name) {
            "isUserLoggedIn" -> signedIn
            "getCurrentProfile" -> UserProfile("p1", "Player", null, "en", false, "Ace#1", null, null, null)
            "getCurrentProfileGuid" -> "p1"
            else -> null
        }
    } as UserAgent

    private fun header() = shadowOf(app).latestPopupWindow!!.contentView.findViewById<TextView>(R.id.header_text)

    @Test
    fun showHideResetAndTap() {
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        val manager = GameMenuButtonManager(logger, app)

        assertTrue(manager.show(userAgent(false), game, Location.TopRight).isSuccess)
        assertNull("no button for a signed-out user", shadowOf(app).latestPopupWindow?.contentView)

        manager.show(userAgent(true), game, Location.TopRight)
        shadowOf(Looper.getMainLooper()).idle()
        val popup = shadowOf(app).latestPopupWindow!!
        assertTrue(popup.isShowing)
        assertEquals("Welcome, Ace#1", header().text.toString())
        assertEquals(View.VISIBLE, header().visibility)

        popup.contentView.performClick()
        assertEquals(MenuActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // the welcome text shows once per process, until reset
        manager.show(userAgent(true), game, Location.BottomLeft)
        assertEquals(View.GONE, header().visibility)
        manager.reset()
        manager.show(userAgent(true), game, Location.BottomLeft)
        assertEquals(View.VISIBLE, header().visibility)

        assertTrue(manager.hide(game).isSuccess)
        assertFalse(shadowOf(app).latestPopupWindow!!.isShowing)
        assertEquals(listOf("logShowNetflixAccessButtonApi", "logShowNetflixAccessButtonApi", "logNetflixAccessButtonPresented",
            "logNetflixAccessButtonSelected"), logged.take(4))
        assertTrue(logged.last() == "logHideNetflixAccessButtonApi")
    }
}
