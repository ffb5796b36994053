/*
 * Boots the SDK on a bare activity, signs in and opens MenuActivity through
 * completeShowHomeMenuFlow with a chosen MenuSettingType. The tests then read and tap Compose
 * nodes and plain views. The init block adds a route that drops DiscoveryPage requests while the
 * offline flag is set, before the standard installs and start. online changes that flag, the
 * shadow ConnectivityManager's active network and its registered callbacks together, so the UI and
 * the backend agree on the connection. open keeps the flow's Job so a test can check that the call
 * returns once the menu closes. Tests also inspect backend.received for the GraphQL requests the
 * menu sent.
 */
package com.netflix.mediaclient.ui.menu

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import backend.Backend
import backend.graphQLBody
import backend.idleUntil
import backend.installAccounts
import backend.installAchievementSync
import backend.installDiscovery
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
import com.netflix.depp.impl.pinot.model.ServerElementSectionData.ListSection
import com.netflix.games.NetflixGames
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.mediaclient.ui.click
import com.netflix.mediaclient.ui.composeNodes
import com.netflix.mediaclient.ui.menu.discoverylanding.DiscoveryMenuFragment
import com.netflix.mediaclient.ui.profiles_gate.ProfilesGateActivity
import com.netflix.mediaclient.ui.texts
import com.netflix.nfgsdk.R
import device.DeviceDrm
import java.time.Duration
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkInfo

/**
 * The menu by type, the discovery page, the menu's actions: opened by SdkUiApi.completeShowHomeMenuFlow on a platform
 * running against the stand-in. The tests run by name, the menu by its type last: the other two fail when they
 * run after it (it leaves state behind).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceDrm::class])
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class MenuTest {
    private val backend = Backend()
    /**
     * Read by the discovery route on each request and set by online.
     */
    private var offline = false
    private val accounts = backend.installAccounts()
    /**
     * Shadow of the application's ConnectivityManager, used to change the active network and reach
     * the callbacks the activity registered.
     */
    private val connectivity = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java))
    private lateinit var game: Activity
    private lateinit var user: UserAgent
    /**
     * Job of the most recent menu flow; it is null until open is called.
     */
    private var flow: Job? = null

    init {
        // While offline nothing reaches the discovery server.
        backend.route({ offline && graphQLBody(it)?.optString("operationName") == "DiscoveryPage" }) { MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START) }
        backend.apply { installMsl(); installWidevine(); installGameAccess(); installTelemetry(); installAchievementSync(accounts); installDiscovery(accounts); installGraphQL() }.start()
    }

    @After
    fun tearDown() {
        backend.stopWithPlatform()
    }

    private fun idle(until: () -> Boolean) = idleUntil(Duration.ofMillis(100), until)

    /** The game starts the SDK, Ann (an active member) signs in. */
    private fun start() {
        // Each test calls start first; game and user are lateinit and are set only here.
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        user = backend.startSdk(game, Duration.ofMillis(100))
        accounts.activate("ann@example.com")
        user.signInAnn()
    }

    private fun open(type: MenuSettingType): ActivityController<MenuActivity> {
        // The flow stays suspended while the menu is open, so it is launched rather than awaited.
        // The looper idle then lets it start MenuActivity's intent.
        flow = MainScope().launch { NetflixGames.instance.uiApi.completeShowHomeMenuFlow(game, type) }
        shadowOf(Looper.getMainLooper()).idle()
        // The controller is returned after setup(), so a test can later pause, stop and destroy
        // the activity.
        return Robolectric.buildActivity(MenuActivity::class.java, shadowOf(game).nextStartedActivity).setup()
    }

    /** The connection as the activity's network callback hears of it. */
    private fun online(on: Boolean) {
        // The flag changes first, so requests made from the callbacks below already see the new
        // state.
        offline = !on
        val net = ShadowNetwork.newInstance(1)
        // Going offline clears the active network info; going online sets a connected Wi-Fi one.
        connectivity.setActiveNetworkInfo(if (!on) null else
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        // Every registered callback is called by hand with the same Network, onAvailable when
        // going online and onLost when going offline.
        connectivity.networkCallbacks.forEach { if (on) it.onAvailable(net) else it.onLost(net) }
        // Advances the main looper by 1100 ms so that work posted with a delay after the callbacks
        // runs before the test continues.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
    }

    private fun nodes(activity: Activity) = composeNodes(activity, R.id.screen_container)

    private fun texts(activity: Activity) = nodes(activity).texts()

    private fun click(activity: Activity, text: String) = nodes(activity).click(text)

    /**
     * Gives the simple class name of the next intent started from this activity, or null if there
     * is none. Each call removes one intent from the shadow's list.
     */
    private fun started(activity: Activity) = shadowOf(activity).nextStartedActivity?.component?.className?.substringAfterLast('.')

    @Test
    fun `the menu, by its type, with profile, about, achievement count, device details and buttons off while offline`() {
        start()
        val menu = open(MenuSettingType.DISCOVERY).get()
        // The DISCOVERY type hosts a single MenuFragment.
        assertTrue(menu.supportFragmentManager.fragments.single() is MenuFragment)
        fun text(id: Int) = menu.findViewById<TextView>(id)
        // Waits until the profile name, the achievement count and the popular games row have all
        // loaded.
        idle { text(R.id.profile_name).text == "Ann" && text(R.id.achievement_count).isShown && "Popular games (3)" in texts(menu) }
        assertEquals("Ann", text(R.id.profile_name).text)
        assertEquals("SDK version: test", text(R.id.ngpUserVer).text)
        // The count's arguments are passed under hidden names: its placeholders stay unfilled.
        assertEquals("{0} / {1}", text(R.id.achievement_count).text)
        assertFalse(text(R.id.deviceEsn).isShown)
        // A long press on the version line reveals the device ESN.
        text(R.id.ngpUserVer).performLongClick()
        assertTrue(text(R.id.deviceEsn).isShown && text(R.id.deviceEsn).text.startsWith("ESN: ESN-"))
        online(false)
        // While offline, both sign-out and switch profile are disabled.
        assertFalse(text(R.id.signOutSetting).isEnabled || text(R.id.switch_profile_button).isEnabled)
        online(true)
        assertTrue(text(R.id.signOutSetting).isEnabled && text(R.id.switch_profile_button).isEnabled)

        // A second open reuses the same game activity and running backend with another menu type.
        val home = open(MenuSettingType.DISCOVERY_HOME_PRE_PLAY).get()
        // The pre-play home type hosts a DiscoveryMenuFragment instead.
        assertTrue(home.supportFragmentManager.fragments.single() is DiscoveryMenuFragment)
        idle { "Puzzle Pop" in texts(home) && "2 / 3" in texts(home) }
        assertTrue(texts(home).toString(), texts(home).containsAll(listOf("Ann", "2 / 3", "Play", "Stand-in Quest", "Play Game", "Popular games", "SDK version: test")))
        val gate = open(MenuSettingType.DISCOVERY_PROFILE_GATE_PRE_PLAY).get()
        idle { "Puzzle Pop" in texts(gate) }
        assertTrue(texts(gate).toString(), texts(gate).containsAll(listOf("Ann", "Popular games")))
        // Each menu type requests its own path from the discovery server. distinct() drops
        // repeats, so the expected list follows the order in which the menus were opened.
        assertEquals(listOf("menu", "home-pre-play", "profile-gate-pre-play"), backend.received.mapNotNull { r ->
            graphQLBody(r)?.takeIf { it.optString("operationName") == "DiscoveryPage" }?.getJSONObject("variables")?.getString("path") }.distinct())
    }

    @Test
    fun `the discovery page offline then online, more sections and items by cursor, a game's details, impressions once`() {
        start()
        // A thread-safe list, since the sender callback may run off the test thread.
        val events: MutableList<JSONObject> = java.util.concurrent.CopyOnWriteArrayList()
        // Replaces the event sender: every batch's events array is unpacked into events, one
        // object per entry.
        Logger.eventSender = EventSender { e -> e.toJSONObject().getJSONArray("events").let { a -> (0 until a.length()).mapTo(events, a::getJSONObject) } }
        online(false)
        // Opened while offline, so the first DiscoveryPage request hits the disconnect route.
        val home = open(MenuSettingType.DISCOVERY_HOME_POST_PLAY).get()
        idle { "Games could not be loaded." in texts(home) }
        assertTrue(texts(home).toString(), texts(home).containsAll(listOf("You're offline.", "Games could not be loaded.")))
        online(true)
        // The view state is read from the fragment's view model to check section data that the
        // Compose texts do not show.
        val page = (home.supportFragmentManager.fragments.single() as DiscoveryMenuFragment).discoveryViewModel.discoveryViewState
        // Waits for four sections with five entities in the second one, the popular row.
        idle { texts(home).isNotEmpty() && page.value.data?.sections?.size == 4 && (page.value.data!!.sections[1] as ListSection).entities.size == 5 }
        assertFalse("You're offline." in texts(home))
        assertEquals(listOf("Now playing", "Popular games", "New games", "Watch next"), page.value.data!!.sections.map { it.title })
        assertEquals(5, (page.value.data!!.sections[1] as ListSection).entities.size)
        // The popular row to its end and back: its tiles show again, their impressions are not logged again.
        val row = nodes(home).first { SemanticsProperties.HorizontalScrollAxisRange in it.config }
        // Invokes the row's ScrollToIndex semantics action to jump to index 4 and then back to 0,
        // waiting for texts after each jump.
        listOf(4, 0).forEach { row.config[SemanticsActions.ScrollToIndex].action!!.invoke(it); idle { texts(home).isNotEmpty() } }
        click(home, "Puzzle Pop")
        assertEquals("GdpActivity", started(home))
        // Flushes pending log events so that every impression reaches the replaced sender before
        // counting.
        Logger.flush()
        val presented = events.filter { it.optString("type") == "Presented" }.map { it.optString("view") to it.optString("trackingInfo") }
        val popular = (page.value.data!!.sections[1] as ListSection).entities.map { "boxArt" to it.trackingInfo.toString() }
        // Maps each popular tile's view and tracking pair to 1 and compares that with the real
        // count of matching Presented events. Every tile must therefore be logged exactly once,
        // even after being scrolled away and back.
        assertEquals(popular.associateWith { 1 }, popular.associateWith { p -> presented.count { it == p } })
        // The resume button's impression is also logged exactly once.
        assertEquals(1, presented.count { it.first == "resumeGameButton" })
    }

    @Test
    fun `the menu's actions and its game tiles open their screens, sign out after its confirmation, continue back to the game`() {
        start()
        val menu = open(MenuSettingType.DISCOVERY).get()
        idle { menu.findViewById<View>(R.id.achievement_count_group).isShown }
        // Clicks a plain view, then idles the main looper so the click's work runs.
        fun tap(id: Int) { menu.findViewById<View>(id).performClick(); shadowOf(Looper.getMainLooper()).idle() }
        // Counts the UserProfile requests the backend has received so far.
        fun profileRequests() = backend.received.count { graphQLBody(it)?.optString("operationName") == "UserProfile" }
        tap(R.id.switch_profile_button)
        assertEquals("ProfilesGateActivity", started(menu))
        val before = profileRequests()
        // Delivers RESULT_OK to the menu as the result of the profiles gate it started.
        shadowOf(menu).receiveResult(Intent(menu, ProfilesGateActivity::class.java), Activity.RESULT_OK, null)
        idle { profileRequests() > before }
        // Exactly one extra request follows the result.
        assertEquals("a selected profile brings the list again from the server", before + 1, profileRequests())
        tap(R.id.manage_game_handle_button)
        assertEquals("IdentityActivity", started(menu))
        tap(R.id.achievement_count_group)
        assertEquals("AchievementsActivity", started(menu))
        click(menu, "Puzzle Pop")
        assertEquals("GdpActivity", started(menu))
        // Help, guidelines and the account page have hidden addresses: what the code builds is not a web address.
        for (id in listOf(R.id.help_settings, R.id.community_guidelines_settings)) {
            // The exception is thrown inside tap's performClick, so assertThrows catches it on the
            // test thread.
            assertEquals("?=&=test&=phone&=", assertThrows(IllegalArgumentException::class.java) { tap(id) }.message)
        }
        var crash: Throwable? = null
        val handlerBefore = Thread.currentThread().uncaughtExceptionHandler
        // The account page fails only after the click returns, while the looper runs. A temporary
        // uncaught-exception handler records it instead of assertThrows.
        Thread.currentThread().uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> crash = e }
        tap(R.id.account_settings)
        idle { crash != null }
        // The previous handler is restored before asserting, so later failures are reported as
        // usual.
        Thread.currentThread().uncaughtExceptionHandler = handlerBefore
        assertEquals("?=&=", crash?.message)
        // No activity was started for the account page.
        assertEquals(null, started(menu))
        // The social screens: no menu view raises their events; the handler opens them.
        val handler = (menu.supportFragmentManager.fragments.single() as MenuFragment).menuActionHandler
        // Calls the handler's three social-screen methods directly, since no view in the menu
        // triggers them.
        handler.openFriends(); handler.openBlockedPlayers(); handler.openOnlineVisibility()
        // started reads the intents back newest first, so the expected list is the reverse of the
        // call order.
        assertEquals(listOf("OnlineVisibilityActivity", "BlockedPlayersActivity", "FriendsListActivity"), List(3) { started(menu) })

        // The controller is kept, not just the activity, so the test can drive the menu to
        // destroyed.
        val home = open(MenuSettingType.DISCOVERY_HOME_POST_PLAY)
        idle { "Resume Game" in texts(home.get()) }
        click(home.get(), "Resume Game")
        assertTrue(home.get().isFinishing)
        // After the finished menu is destroyed, the pending flow completes; the next two lines
        // wait for that and check it.
        home.pause().stop().destroy()
        idle { flow!!.isCompleted }
        assertTrue("the SDK's call returns once the menu is closed", flow!!.isCompleted)

        // Sign-out asks for confirmation in an AlertDialog, and the negative button leaves the
        // menu open.
        tap(R.id.signOutSetting)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertFalse(menu.isFinishing)
        tap(R.id.signOutSetting)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming signs the user out and finishes the menu.
        idle { menu.isFinishing }
        assertTrue(menu.isFinishing)
        assertFalse(user.isUserLoggedIn)
    }
}
