package app.drm.widevine

import com.netflix.nfgsdk.internal.storage.NgpStoreApi

/** Told the device-id blob read from the shared store (null when there is none). */
interface DeviceIdStoreCallback {
    fun onDeviceIdRead(ngpStoreBlob: NgpStoreApi.NgpDeviceIdStoreBlob?)
}
