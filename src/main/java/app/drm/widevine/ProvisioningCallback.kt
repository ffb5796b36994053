package app.drm.widevine

import com.netflix.mediaclient.Log
import com.netflix.mediaclient.android.app.Status
import app.status.StatusCodes
import drm.DrmSessionCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Ends the provisioning wait of the DRM setup: OK when the device is provisioned, else the error.
 */
class ProvisioningCallback(
    private val startTimeMs: Long,
    private val continuation: Continuation<Status>,
    private val owner: WidevineSetup,
) : DrmSessionCallback {
    override fun onReady() {
        Log.debug(owner.tag, "provisioned in " + (System.currentTimeMillis() - startTimeMs) + " ms")
        continuation.resume(StatusCodes.OK)
    }

    override fun onError(status: Status) {
        Log.error(owner.tag, "provisioning failed: $status")
        continuation.resume(status)
    }
}
