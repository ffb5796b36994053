package app.drm.widevine

import com.netflix.nfgsdk.internal.storage.NgpStoreApi

/** Takes the SSO blob read from the shared store. */
fun interface SsoTokenListener {
    fun handle(blob: NgpStoreApi.NgpSsoStoreBlob?)
}
