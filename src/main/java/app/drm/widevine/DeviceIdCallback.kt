/*
 * Turns the store's asynchronous device-ID read into the result of a suspended coroutine: the
 * owner creates it with a start time and its continuation, and onDeviceIdRead later resumes that
 * continuation with the token or with null, after recording the blob for debug reporting.
 */
package app.drm.widevine

import app.platform.DebugReporter
import com.netflix.mediaclient.Log
import com.netflix.nfgsdk.internal.storage.NgpStoreApi
import environment.PackageTagHolder
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Device ID store read callback that converts the async result
 * into a coroutine resume.
 */
class DeviceIdCallback(
    private val startTimeMs: Long,
    private val owner: WidevineSetup,
    private val continuation: Continuation<String?>
) : DeviceIdStoreCallback {

    /**
     * Each string is built once, when the class is first used, through
     * FeatureFlagsCallback.decodeString.
     */
    companion object {
        private val tag: String = FeatureFlagsCallback.decodeString("")
        private val msgBlobRead: String = FeatureFlagsCallback.decodeString("")
        private val msgTokenFound: String = FeatureFlagsCallback.decodeString("")
        private val msgNoToken: String = FeatureFlagsCallback.decodeString("")
        private val packagePrefix: String = FeatureFlagsCallback.decodeString("")
        private val packageSuffix: String = FeatureFlagsCallback.decodeString("")
        private val msgElapsedTime: String = FeatureFlagsCallback.decodeString("")
    }

    /**
     * Must run at most once per instance, because the continuation comes from suspendCoroutine,
     * which rejects a second resume with IllegalStateException.
     */
    override fun onDeviceIdRead(ngpStoreBlob: NgpStoreApi.NgpDeviceIdStoreBlob?): Unit {
        // Wall-clock time since the owner created this callback, so the logged figure covers the
        // whole store round trip.
        val elapsedMs = System.currentTimeMillis() - startTimeMs
        Log.debug(tag, owner.tag + msgElapsedTime + elapsedMs + msgBlobRead + ngpStoreBlob)

        DebugReporter.deviceIdBlob = ngpStoreBlob

        val deviceId = ngpStoreBlob?.deviceIdToken
        if (deviceId != null) {
            Log.debug(tag, owner.tag + msgTokenFound)
            continuation.resume(deviceId)
        } else {
            Log.info(tag, owner.tag + msgNoToken)
            val pkg = owner.context.getPackageName()
            // Only the no-token path sets the package tag; when a token is found, the tag keeps
            // whatever value it had.
            PackageTagHolder.packageTag = packagePrefix + pkg + packageSuffix
            continuation.resume(null)
        }
    }
}
