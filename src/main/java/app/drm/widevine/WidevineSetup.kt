/*
 * Prepares Widevine DRM as a platform agent. start consumes a stored readiness flag, then launches
 * a coroutine that may read a device-ID token from the shared NGP store and resolves the device
 * identity through DeviceIdManager. It provisions only when that resolution succeeds, and passes
 * the final Status to initCompleted. Callback-based store reads and provisioning are bridged into
 * suspend functions with suspendCoroutine, and getDrmInfo reads back the deviceId and deviceIdInfo
 * filled along this path.
 */
package app.drm.widevine

import android.media.MediaDrm
import android.media.UnsupportedSchemeException
import android.os.SystemClock
import app.platform.AgentBase
import app.platform.AgentRegistry
import com.netflix.cl.Logger
import com.netflix.cl.model.ErrorDetails
import com.netflix.cl.model.event.discrete.game.ErrorOccurred
import com.netflix.cl.model.game.ErrorType
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.StatusCode
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.service.deviceauth.esn.WidevineNotSupportedException
import com.netflix.mediaclient.service.deviceauth.esn.WidevinePluginBadStateException
import com.netflix.mediaclient.util.ContextPrefs
import com.netflix.mediaclient.util.DeviceTierChecks
import com.netflix.mediaclient.util.DrmBootstrap
import com.netflix.nfgsdk.internal.PlatformClientContext
import com.netflix.nfgsdk.internal.storage.NgpStoreApi
import device.identity.DeviceIdManager
import device.identity.TokenDeviceId
import drm.DeviceInputs
import drm.DrmErrorReporter
import drm.DrmProvisioning
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import app.status.StatusCodes
import service.agent.ConfigStore
import service.agent.PlatformUserAgent
import service.agent.UserAgentApi

/**
 * Agent that checks Widevine DRM support, reads the device ID from the
 * NGP store and provisions Widevine crypto.
 */
class WidevineSetup(
    context: PlatformClientContext,
    listeners: List<Any>,
    private val statusReporter: DrmErrorReporter,
    override val coroutineContext: CoroutineContext,
) : AgentBase(context, listeners), DrmSetupAgent {

    companion object {
        const val DEFAULT_STATE = 0

        /**
         * Fails with ClassCastException if the registry is not an AgentRegistry.
         */
        private fun getNgpStoreApi(setup: WidevineSetup): NgpStoreApi {
            return (setup.registry() as AgentRegistry).ngpStoreApi
        }

        // Reads the device ID unless the user agent's config flag skips it, then resolves DRM info.
        private suspend fun ensureDeviceId(setup: WidevineSetup): Status {
            // A non-null deviceId means a token was already read; a read that found no token
            // leaves it null, so a later call reads again.
            if (setup.deviceId == null) {
                val userAgent = (setup.registry() as AgentRegistry).getAgent(UserAgentApi::class.java) as UserAgentApi?
                val settings = (userAgent as PlatformUserAgent?)?.let { (it.settingsStore.value as ConfigStore).getConfig() }
                val flags = settings?.getFlags()
                // A missing user agent, config or flag set all lead to a read; the read is skipped
                // only when getSkipDeviceId returns true.
                if (flags == null || flags.getSkipDeviceId() != true) {
                    Log.info(FeatureFlagsCallback.decodeString(""), setup.tag + FeatureFlagsCallback.decodeString(""))
                    setup.fetchDeviceId()
                }
            }
            return setup.queryDrmInfo()
        }
    }

    /**
     * Property initializers and init blocks run in declaration order, so DrmBootstrap.initialize
     * runs before deviceInputs is created.
     */
    init {
        DrmBootstrap.initialize()
    }

    /**
     * Shared by queryDrmInfo, which hands it to DeviceIdManager, and by checkDrmSupport.
     */
    private val deviceInputs = DeviceInputs()

    init {
        Log.infoFormatted(
            FeatureFlagsCallback.decodeString(""),
            FeatureFlagsCallback.decodeString(""),
            FeatureFlagsCallback.decodeString("")
        )
    }

    private var drmReady: Boolean = false
    @JvmField
    var lastDrmReady: Boolean = false
    /**
     * Set only by fetchDeviceId: the store's token, or null before the read or when none was
     * stored.
     */
    private var deviceId: String? = null
    /**
     * Deferred so the registry is looked up on the first store read, not while the agent is
     * constructed.
     */
    private val ngpStoreApi: Lazy<NgpStoreApi> = lazy { getNgpStoreApi(this) }
    override val agentName: String = FeatureFlagsCallback.decodeString("")
    /**
     * Assigned by queryDrmInfo on success; getDrmInfo checks isInitialized because reading it
     * earlier would throw UninitializedPropertyAccessException.
     */
    lateinit var deviceIdInfo: TokenDeviceId

    /** The device's ESN (once resolved) and the device-id token of the shared store. */
    fun getDrmInfo(): DrmInfo = DrmInfo(if (this::deviceIdInfo.isInitialized) deviceIdInfo.deviceIdentifier else null, deviceId)


    override fun start() {
        // The stored flag is read and then removed, so a given stored value is seen by one start
        // only; lastDrmReady keeps a copy that outside code can read.
        drmReady = ContextPrefs.getBoolean(context, FeatureFlagsCallback.decodeString(""))
        Log.debug(FeatureFlagsCallback.decodeString(""), FeatureFlagsCallback.decodeString("") + drmReady)
        lastDrmReady = drmReady
        ContextPrefs.remove(context, FeatureFlagsCallback.decodeString(""))
        launch {
            val status = ensureDeviceId(this@WidevineSetup)
            // A failing status from device-ID or DRM-info resolution skips provisioning and is
            // passed on as is.
            initCompleted(if (status.isSuccess) runProvisioning() else status)
        }
    }

    suspend fun fetchDeviceId() {
        Log.debug(FeatureFlagsCallback.decodeString(""), FeatureFlagsCallback.decodeString(""))
        // Waits at most 5000 ms for a block to run under withContext; ready is null on timeout,
        // and it is only logged, since the store read below proceeds either way.
        val ready = withTimeoutOrNull(5000) {
            withContext(coroutineContext) { true }
        }
        Log.debug(FeatureFlagsCallback.decodeString(""), FeatureFlagsCallback.decodeString("") + (ready == true))
        // Suspends until DeviceIdCallback resumes with the token or null; no timeout wraps this
        // wait.
        this.deviceId = suspendCoroutine { continuation ->
            val listener = DeviceIdReadListener(
                DeviceIdCallback(System.currentTimeMillis(), this, continuation)
            )
            val api = ngpStoreApi.value
            api.readDeviceIdStore(listener)
        }
    }

    fun queryDrmInfo(): Status {
        return try {
            val start = SystemClock.elapsedRealtime()
            val ctx = platformContext.getAppContext()
            val drm = DeviceIdManager(ctx, deviceSecurityLevel, deviceInputs)
            val info = drm.resolve()
            deviceIdInfo = info
            val elapsed = SystemClock.elapsedRealtime() - start
            Log.debugFormatted(FeatureFlagsCallback.decodeString(""), FeatureFlagsCallback.decodeString(""), elapsed)
            StatusCodes.OK
        } catch (e: MediaDrm.MediaDrmStateException) {
            Log.logFormattedError(FeatureFlagsCallback.decodeString(""), e, FeatureFlagsCallback.decodeString(""))
            statusReporter.reportError(StatusCode.MEDIA_DRM_STATE_ERROR, e)
            StatusCodes.DRM_STATE_ERROR
        } catch (e: Throwable) {
            statusReporter.reportError(StatusCode.DRM_FAILURE, e)
            StatusCodes.DRM_INFO_FAILED
        }
    }

    val deviceSecurityLevel: Int
        get() {
        val ctx = platformContext.getAppContext()
        // The first matching check wins, so a device that passes several checks, say both TV and
        // tablet, gets the earlier value, 5; the getter recomputes on each read.
        return when {
            DeviceTierChecks.isChromebook(ctx) -> 7
            DeviceTierChecks.isTv(ctx) -> 5
            DeviceTierChecks.isAutomotive(ctx) -> 6
            DeviceTierChecks.isWatch(ctx) -> 8
            DeviceTierChecks.isTablet(ctx) -> 3
            else -> 2
        }
    }

    /**
     * Sends one ErrorOccurred event of type drm whose details carry the status code's name, its
     * numeric value as text, the error's stack trace, and the message as a one-item array.
     */
    fun logDrmError(status: Status, message: String, error: Throwable) {
        Logger.logEvent(
            ErrorOccurred(
                null,
                ErrorType.drm,
                ErrorDetails(
                    status.getStatusCode().name,
                    status.getStatusCode().value.toString(),
                    false,
                    Log.getStackTraceString(error),
                    arrayOf(message)
                ),
                null
            )
        )
    }

    fun checkDrmSupport(): Status {
        return try {
            val start = SystemClock.elapsedRealtime()
            deviceInputs.checkSupport()
            val elapsed = SystemClock.elapsedRealtime() - start
            Log.debugFormatted(FeatureFlagsCallback.decodeString(""), FeatureFlagsCallback.decodeString(""), elapsed)
            StatusCodes.OK
        } catch (e: UnsupportedSchemeException) {
            Log.logFormattedError(FeatureFlagsCallback.decodeString(""), e, FeatureFlagsCallback.decodeString(""))
            statusReporter.reportError(StatusCode.DRM_UNSUPPORTED_SCHEME, e)
            StatusCodes.DRM_UNSUPPORTED_SCHEME
        } catch (e: WidevineNotSupportedException) {
            Log.errorFormatted(FeatureFlagsCallback.decodeString(""), FeatureFlagsCallback.decodeString(""), e)
            statusReporter.reportError(StatusCode.WIDEVINE_NOT_SUPPORTED, null)
            StatusCodes.WIDEVINE_NOT_SUPPORTED
        } catch (e: WidevinePluginBadStateException) {
            Log.errorFormatted(FeatureFlagsCallback.decodeString(""), FeatureFlagsCallback.decodeString(""), e)
            statusReporter.reportError(StatusCode.WIDEVINE_PLUGIN_BAD_STATE, null)
            StatusCodes.WIDEVINE_PLUGIN_BAD_STATE
        } catch (e: IllegalStateException) {
            Log.logFormattedError(FeatureFlagsCallback.decodeString(""), e, FeatureFlagsCallback.decodeString(""))
            statusReporter.reportError(StatusCode.MEDIA_DRM_STATE_ERROR, e)
            StatusCodes.DRM_STATE_ERROR
        } catch (e: Throwable) {
            Log.logFormattedError(FeatureFlagsCallback.decodeString(""), e, FeatureFlagsCallback.decodeString(""))
            statusReporter.reportError(StatusCode.DRM_FAILURE, e)
            StatusCodes.DRM_CHECK_FAILED
        }
    }

    suspend fun runProvisioning(): Status {
        // The continuation is handed to ProvisioningCallback. Only an UnsupportedSchemeException
        // thrown synchronously by provision is turned into a logged status that resumes it here;
        // any other exception thrown in this block propagates out of runProvisioning.
        return suspendCoroutine { continuation ->
            try {
                Log.debug(FeatureFlagsCallback.decodeString(""), FeatureFlagsCallback.decodeString(""))
                val startTime = System.currentTimeMillis()
                platformContext.getAppContext()
                DrmProvisioning.provision(
                    (registry() as AgentRegistry).foregroundTracker,
                    this,
                    statusReporter,
                    ProvisioningCallback(startTime, continuation, this)
                )
            } catch (e: UnsupportedSchemeException) {
                Log.logFormattedError(FeatureFlagsCallback.decodeString(""), e, FeatureFlagsCallback.decodeString(""))
                val error = StatusCodes.PROVISIONING_UNSUPPORTED_SCHEME!!
                logDrmError(error, FeatureFlagsCallback.decodeString(""), e)
                continuation.resume(error)
            }
        }
    }
}
