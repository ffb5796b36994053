package com.netflix.mediaclient.ui.achievements

import achievements.AchievementClient
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.achievement.data.GraphQLAchievementRepository
import backend.Backend
import backend.installAchievementSync
import backend.installGraphQL
import graphql.SupportConstants
import net.norvivia.NetworkClient
import com.netflix.mediaclient.ui.impl.SdkUICL
import com.netflix.mediaclient.ui.impl.SdkUiImpl
import com.netflix.nfgsdk.R
import com.netflix.nfgsdk.internal.PlatformClientContext
import java.lang.reflect.Proxy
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
import org.robolectric.shadows.ShadowNetworkInfo
import sync.AchievementSyncerProvider
import transport.DeviceIdentity
import transport.StringDecryptor

/** J53: the achievements panel from SdkUiApi.completeShowAchievementsPanelFlow: count, all, unlocked and locked lists; offline banner, refresh when back online. */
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
        val logger = Proxy.newProxyInstance(SdkUICL::class.java.classLoader, arrayOf(SdkUICL::class.java)) { _, _, _ -> null } as SdkUICL
        val flow = GlobalScope.launch(Dispatchers.Main) { SdkUiImpl(PlatformClientContext(app, "1.0"), logger).completeShowAchievementsPanelFlow() }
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
        assertEquals("offline card leads the list", 4, list(R.id.all_achievements_recycler_view))
        assertEquals(1, requests())

        connectivity.setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        fragment.onNetworkChange()
        waitFor { requests() == 2 && list(R.id.all_achievements_recycler_view) == 3 }
        assertEquals(2, requests())
        assertEquals(View.GONE, root.findViewById<View>(R.id.offline_group).visibility)
        // closing the panel recycles its cards after the activity is gone; their images are dropped without error
        screen.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        flow.cancel()
    }
}
