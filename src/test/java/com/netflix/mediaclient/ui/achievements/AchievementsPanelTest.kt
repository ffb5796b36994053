package com.netflix.mediaclient.ui.achievements

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import backend.installAchievementSync
import backend.installAccounts
import backend.installGameAccess
import backend.installGraphQL
import backend.installMsl
import backend.installTelemetry
import backend.installWidevine
import backend.signInAnn
import backend.startSdk
import backend.stopWithPlatform
import com.netflix.games.NetflixGames
import com.netflix.nfgsdk.R
import device.DeviceDrm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import java.time.Duration
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo

/** The achievements panel from SdkUiApi.completeShowAchievementsPanelFlow: count, all, unlocked and locked lists; offline banner, refresh when back online. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceDrm::class])
class AchievementsPanelTest {
    private val app = RuntimeEnvironment.getApplication()
    private val backend = Backend()
    private val accounts = backend.installAccounts()
    /**
     * Shadow of the system connectivity service; the offline and online steps swap its active
     * network info.
     */
    private val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)

    init {
        // start() comes after every install; the field initializer installed the accounts earlier,
        // because it runs before this block.
        backend.run { installMsl(); installWidevine(); installGameAccess(); installTelemetry(); installAchievementSync(); installGraphQL(); start() }
    }

    @After
    fun tearDown() = backend.stopWithPlatform()

    /**
     * Reading a clone leaves each recorded body unread, so repeated counts see the same bytes.
     */
    private fun requests() = backend.received.count { it.body.clone().readUtf8().contains("\"Achievements\"") }

    private fun waitFor(check: () -> Boolean) {
        // Polls at most 100 times with 50 ms sleeps, about 5 s in all, and returns quietly on
        // timeout, leaving any failure to the asserts after it.
        repeat(100) { shadowOf(Looper.getMainLooper()).idle(); if (check()) return; Thread.sleep(50) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun panelShowsListsAndGoesOffline() {
        backend.startSdk(Robolectric.buildActivity(Activity::class.java).setup().get()).signInAnn()
        accounts.activate("ann@example.com")
        val flow = GlobalScope.launch(Dispatchers.Main) { NetflixGames.instance.uiApi.completeShowAchievementsPanelFlow() }
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(AchievementsActivity::class.java.name, started.component!!.className)
        val screen = Robolectric.buildActivity(AchievementsActivity::class.java, started).setup()
        val activity = screen.get()
        val fragment = activity.supportFragmentManager.fragments.single() as AchievementsFragment
        val root = fragment.requireView()
        fun list(id: Int) = root.findViewById<RecyclerView>(id).adapter!!.itemCount
        waitFor { list(R.id.all_achievements_recycler_view) == 3 }

        assertEquals(View.VISIBLE, root.findViewById<TextView>(R.id.achievement_count).visibility)
        assertEquals(2, list(R.id.unlocked_achievements_recycler_view))
        assertEquals(1, list(R.id.locked_achievements_recycler_view))
        assertEquals(View.GONE, root.findViewById<View>(R.id.offline_group).visibility)

        connectivity.setActiveNetworkInfo(null)
        fragment.onNetworkChange()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.offline_group).visibility)
        // Offline, the 3 achievements plus the banner card give 4, and the request count stays at
        // 1, so losing the network fetches nothing.
        assertEquals("offline card leads the list", 4, list(R.id.all_achievements_recycler_view))
        assertEquals(1, requests())

        connectivity.setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        fragment.onNetworkChange()
        // Back online, the fragment fetches once more, which is the second request, and the list
        // drops back to 3 without the card.
        waitFor { requests() == 2 && list(R.id.all_achievements_recycler_view) == 3 }
        assertEquals(2, requests())
        assertEquals(View.GONE, root.findViewById<View>(R.id.offline_group).visibility)
        // closing the panel recycles its cards after the activity is gone; their images are dropped without error
        screen.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // Cancels the GlobalScope job so the panel call does not outlive the test.
        flow.cancel()
    }
}
