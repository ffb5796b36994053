package app.drm.widevine

import com.netflix.nfgsdk.internal.storage.NgpStoreApi

/** Takes the feature-flag blob read from the shared store. */
fun interface FeatureFlagsHandler {
    fun handle(blob: NgpStoreApi.FeatureFlagsBlob?)
}
