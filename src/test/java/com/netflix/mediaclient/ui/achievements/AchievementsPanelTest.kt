package com.netflix.mediaclient.ui.achievements

import achievements.AchievementClient
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.achievement.data.GraphQLAchievementRepository
import backend.Backend
import backend.installAchievementSync
import backend.installGraphQL
import graphql.SupportConstants
import net.norvivia.NetworkClient
import com.netflix.nfgsdk.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import sync.AchievementSyncerProvider
import transport.DeviceIdentity
import transport.StringDecryptor

/** J53: the achievements panel: count, all, unlocked and locked lists; offline banner, refresh when back online. */
@RunWith(RobolectricTestRunner::class)
class AchievementsPanelTest {
    private val app = RuntimeEnvironment.getApplication()
    private val backend = Backend().apply { installAchievementSync(); installGraphQL() }.start()
    private val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)

    @After
    fun stop() = backend.stop()

    private fun requests() = backend.received.count { it.body.clone().readUtf8().contains("\"Achievements\"") }

    private fun waitFor(check: () -> Boolean) {
        repeat(100) { shadowOf(Looper.getMainLooper()).idle(); if (check()) return; Thread.sleep(50) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun panelShowsListsAndGoesOffline() {
        AchievementSyncerProvider.setSyncer(GraphQLAchievementRepository(AchievementClient()).apply {
            graphQlRepository = SupportConstants(DeviceIdentity(StringDecryptor(backend.url("/graphql"), NetworkClient(app))), null)
        })
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.setTheme(R.style.SdkMaterialTheme)
        val fragment = AchievementsFragment.newInstance(arrayListOf("ach-collector"))
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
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
        assertEquals("offline card leads the list", 4, list(R.id.all_achievements_recycler_view))
        assertEquals(1, requests())

        connectivity.setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        fragment.onNetworkChange()
        waitFor { requests() == 2 && list(R.id.all_achievements_recycler_view) == 3 }
        assertEquals(2, requests())
        assertEquals(View.GONE, root.findViewById<View>(R.id.offline_group).visibility)
    }
}
