/*
 * Starts the SDK, signs in and activates the account, then takes PlatformUserAgent from the agent
 * registry. Its fetched state must give ONLINE_MENU and STREAMING, and its settings store must
 * come to cache those values. The stored config must keep ConfigStore's default video download
 * settings.
 */
package service.agent

import android.app.Activity
import backend.Backend
import backend.idleUntil
import backend.installAccounts
import backend.installGraphQL
import backend.installMsl
import backend.installWidevine
import backend.signInAnn
import backend.startSdk
import backend.stopWithPlatform
import com.netflix.games.NetflixGames
import com.netflix.mediaclient.service.NetflixPlatformImpl
import device.DeviceDrm
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import types.MenuType
import types.PlaybackType

/** The platform user agent's state from the server, stored and taken into the running configuration. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceDrm::class])
class PlatformUserAgentTest {
    private val backend = Backend()
    /**
     * Kept apart from the other installs because activate needs its returned state. Being declared
     * before init, it is installed first.
     */
    private val accounts = backend.installAccounts()

    init {
        backend.run { installMsl(); installWidevine(); installGraphQL(); start() }
    }

    @After
    fun tearDown() = backend.stopWithPlatform()

    @Test
    fun activeMembersStateIsStoredAndTakenIntoTheConfig() = runBlocking {
        backend.startSdk(Robolectric.buildActivity(Activity::class.java).setup().get()).signInAnn()
        // Activation comes after sign-in, yet the state fetched next already shows the member's
        // values.
        accounts.activate("ann@example.com")
        val agent = (NetflixGames.instance.platform as NetflixPlatformImpl).agentRegistry.getAgent(PlatformUserAgent::class.java)!!

        assertEquals(MenuType.ONLINE_MENU to PlaybackType.STREAMING, agent.getAgentState().config!!.run { maturityValue to playbackType })
        val store = agent.settingsStore.value
        // The cache is filled after the fetch above, so the test waits for the playback type
        // before reading the rest.
        idleUntil { store.cachedConfig.playbackType == PlaybackType.STREAMING }
        assertEquals(MenuType.ONLINE_MENU, store.cachedConfig.maturityValue)
        assertEquals(ConfigStore.defaultConfig.videoDownloadConfig, store.loadConfig().videoDownloadConfig)
    }
}
