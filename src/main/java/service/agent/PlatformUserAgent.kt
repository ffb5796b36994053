/*
 * Runs the user agent. start subscribes to UserAgentHelper events in the agent's coroutine scope
 * and reports OK at once, without waiting for any event. Configuration events copy selected stored
 * fields into the ConfigStore cache, and that store is created lazily on first use. The agent
 * state is fetched through the helper, using device info built from Build values, intent lookups,
 * the DRM agent's security level and the device id, and is kept after the first fetch.
 * decodeString turns this package's encoded constants into the names, preference keys and log tags
 * used here and in ConfigStore.
 */
package service.agent

import android.os.Build
import app.drm.widevine.DrmSetupAgent
import app.drm.widevine.WidevineSetup
import app.platform.AgentBase
import app.platform.AgentRegistry
import app.status.StatusCodes
import com.apollographql.apollo3.api.Optional
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.mediaclient.service.user.UserAgentHelper
import com.netflix.mediaclient.util.DeviceUtil
import com.netflix.mediaclient.util.IntentUtils
import com.netflix.mediaclient.util.SecurityLevelUtils
import com.netflix.nfgsdk.internal.PlatformClientContext
import device.identity.BaseDeviceId
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.AgentState
import types.DeviceInfoInput

/**
 * Platform implementation of [UserAgentApi].
 */
class PlatformUserAgent(
    context: PlatformClientContext,
    deviceSpecs: List<Any>,
    private val dispatcher: CoroutineDispatcher,
    override val coroutineContext: CoroutineContext
) : AgentBase(context, deviceSpecs), UserAgentApi {

    override val agentName = decodeString("")

    var userAgent: UserAgent? = null

    private val userAgentHelper by lazy { UserAgentHelper(this) }

    /**
     * Declared as a Lazy rather than with by lazy, so callers use .value, and the ConfigStore is
     * only built when an event or caller first needs it.
     */
    internal val settingsStore = lazy {
        ConfigStore(context.appContext)
    }

    /**
     * Written only by fetchAgentState and stays null until a fetch succeeds.
     */
    private var agentState: AgentState? = null
    var agentSession: AgentSession? = null

    suspend fun getAgentState(): AgentState {
        // Once a fetch has succeeded, the cached state is returned without a context switch. The
        // inner withContext in fetchAgentState uses the same dispatcher, so it does not dispatch
        // again.
        return agentState ?: withContext(dispatcher) { fetchAgentState() }
    }

    override fun start() {
        // collect keeps running until the scope from coroutineContext is cancelled. initCompleted
        // runs straight after launch and does not wait for the collector to start.
        launch {
            userAgentHelper.events.collect { event -> handleEvent(event) }
        }
        initCompleted(StatusCodes.OK)
    }

    private fun handleEvent(event: UserAgentEvent) {
        when (event) {
            UserAgentEvent.ConfigUpdated -> {
                // Takes the stored menu, playback and XFL values into the cached config
                val store = settingsStore.value
                val saved = store.loadConfig()
                // The cache keeps every other field and takes these three from prefs. On a cold
                // cache, getConfig also loads from prefs, so the stored JSON is read twice.
                store.cachedConfig = store.getConfig().copy(
                    maturityValue = saved.maturityValue,
                    playbackType = saved.playbackType,
                    isPLinkPlayOnXflFlow = saved.isPLinkPlayOnXflFlow
                )
            }
            UserAgentEvent.AgentReset -> {
                // Takes the stored menu and playback values into the cached config
                val store = settingsStore.value
                val saved = store.loadConfig()
                // Same as ConfigUpdated, except that isPLinkPlayOnXflFlow keeps its cached value.
                store.cachedConfig = store.getConfig().copy(
                    maturityValue = saved.maturityValue,
                    playbackType = saved.playbackType
                )
            }
            // Only forces the lazy store to be created, leaving both the cached and the stored
            // config unchanged.
            UserAgentEvent.ConfigCleared -> settingsStore.value
        }
    }

    /**
     * Fetch the agent state on the agent's dispatcher.
     */
    private suspend fun fetchAgentState(): AgentState = withContext(dispatcher) {
        // The result is stored before returning, so the next getAgentState call skips the fetch;
        // if the helper throws, agentState stays null.
        userAgentHelper.fetchAgentState(buildDeviceInfo()).also { agentState = it }
    }

    /**
     * Build the device info input from [Build] values and the device security level.
     */
    private fun buildDeviceInfo(): DeviceInfoInput {
        // Any failure while reading device values gives an all-Absent input instead of
        // propagating, so the fetch still goes ahead with no device fields.
        return try {
            // The trim predicate it <= ' ' strips spaces and control characters at both ends.
            // presentIfNotNull turns null lookups into Absent, so one missing value does not drop
            // the others. Security level is Absent when no DrmSetupAgent is registered, and a
            // registered agent is cast to WidevineSetup.
            DeviceInfoInput(
                Optional.presentIfNotNull(DeviceUtil.readDeviceMetric(context)),
                Optional.presentIfNotNull(Build.MANUFACTURER.trim { it <= ' ' }),
                Optional.presentIfNotNull(Build.MODEL.trim { it <= ' ' }),
                Optional.presentIfNotNull(Build.VERSION.SDK_INT),
                Optional.presentIfNotNull(IntentUtils.lookup(decodeString(""))),
                Optional.presentIfNotNull(IntentUtils.lookup(decodeString(""))),
                Optional.presentIfNotNull(
                    (registry() as AgentRegistry).getAgent(DrmSetupAgent::class.java)
                        ?.let { SecurityLevelUtils.convert((it as WidevineSetup).deviceSecurityLevel) }
                ),
                Optional.presentIfNotNull(BaseDeviceId.get())
            )
        } catch (e: Exception) {
            ConfigStore.logError(decodeString(""), e)
            DeviceInfoInput(
                Optional.Absent,
                Optional.Absent,
                Optional.Absent,
                Optional.Absent,
                Optional.Absent,
                Optional.Absent,
                Optional.Absent,
                Optional.Absent
            )
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0

        /**
         * Built on the first decodeString call and reused afterwards. Its contents depend only on
         * the loop, so every build gives the same table.
         */
        private var keyTable: CharArray? = null

        // Decodes the encoded string constants of this package
        @JvmStatic
        fun decodeString(s: String): String {
            if (keyTable == null) {
                // There is one table entry per input position, so input strings are limited to
                // 32767 characters.
                val table = CharArray(32767)
                var value = 3
                for (i in 0 until 32767) {
                    // Each entry depends on the previous entry and its index, and the modulo keeps
                    // every entry in 0..62.
                    value = (value + (value xor i) + 48) % 63
                    table[i] = value.toChar()
                }
                keyTable = table
            }
            val table = keyTable!!
            val out = CharArray(s.length)
            val input = s.toCharArray()
            for (i in s.indices) {
                // out starts as zero chars, so each output char is the input char XORed with the
                // table entry at the same index, and the output length always equals the input
                // length.
                out[i] = (out[i].code + (input[i].code xor table[i].code)).toChar()
            }
            return String(out)
        }
    }
}
