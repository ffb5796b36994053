package service.agent

import app.auth.SignInProcessor
import app.platform.AgentRegistry
import backend.Backend
import backend.installAccounts
import backend.installGraphQL
import graphql.SupportConstants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import net.norvivia.NetworkClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import reporting.ErrorEventSink
import transport.DeviceIdentity
import transport.StringDecryptor
import types.MenuType
import types.PlaybackType
import com.netflix.nfgsdk.internal.PlatformClientContext

/** J21 the platform user agent's state from the server and its stored configuration. */
@RunWith(RobolectricTestRunner::class)
class PlatformUserAgentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val platformContext = PlatformClientContext(app, "1.0")
    private val backend = Backend().start()
    private val accounts = backend.installAccounts()
    private val registry = AgentRegistry(platformContext, emptyList()).apply {
        backend.installGraphQL()
        graphQLRepository = SupportConstants(DeviceIdentity(StringDecryptor(backend.url("/graphql"), NetworkClient(app))), null)
    }
    private val agent = PlatformUserAgent(platformContext, emptyList(), Dispatchers.Unconfined, Dispatchers.Unconfined)
        .also { it.attach(registry) }

    @After
    fun stop() = backend.stop()

    @Test
    fun agentStateOffersTheOnlineMenuOnlyToAnActiveMember() = runBlocking {
        SignInProcessor("ann@example.com", null, registry.graphQLRepository, ErrorEventSink()).signIn()
        assertEquals(MenuType.OFFLINE_MENU to PlaybackType.NONE, agent.getAgentState().config!!.run { maturityValue to playbackType })
        accounts.activate("ann@example.com")
        assertEquals(MenuType.ONLINE_MENU to PlaybackType.STREAMING, agent.getAgentState().config!!.run { maturityValue to playbackType })
    }

    @Test
    fun storedConfigIsReadBackWithDefaultsForWhatItLacks() {
        agent.settingsStore.value.saveConfig(ConfigStore.defaultConfig.copy(maturityValue = MenuType.ONLINE_MENU, videoDownloadConfig = null))
        val loaded = ConfigStore(app).getConfig()
        assertEquals(MenuType.ONLINE_MENU, loaded.maturityValue)
        assertEquals(ConfigStore.defaultConfig.videoDownloadConfig, loaded.videoDownloadConfig)
        assertEquals(ConfigStore.defaultConfig.privacy, loaded.privacy)
    }
}
