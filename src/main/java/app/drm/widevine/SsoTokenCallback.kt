package app.drm.widevine

import com.netflix.mediaclient.Log
import com.netflix.mediaclient.util.StringUtils
import com.netflix.nfgsdk.internal.storage.NgpStoreApi

/**
 * Callback for SSO token reads from the NGP store.
 *
 * Logs the read and forwards the blob to a listener.
 */
class SsoTokenCallback(
    private val startTimeMs: Long,
    private val requestId: String,
    private val listener: SsoTokenListener,
) : NgpStoreApi.ReadCallback<NgpStoreApi.NgpSsoStoreBlob> {

    companion object {
        private val tag: String = FeatureFlagsCallback.decodeString("")
        private val msgResult: String = FeatureFlagsCallback.decodeString("")
    }

    override fun isResponseValid(blob: NgpStoreApi.NgpSsoStoreBlob?): Boolean {
        return !StringUtils.isEmpty(blob?.ssoToken)
    }

    override fun onNgpStoreReadDone(blob: NgpStoreApi.NgpSsoStoreBlob?) {
        val elapsed = System.currentTimeMillis() - startTimeMs
        Log.infoFormatted(tag, msgResult, requestId, elapsed, blob)
        listener.handle(blob)
    }
}
