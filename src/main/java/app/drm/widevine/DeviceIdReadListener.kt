package app.drm.widevine

import com.netflix.nfgsdk.internal.storage.NgpStoreApi

/** Reads the device-id blob from the shared store for a callback; a blob without a token counts as none. */
class DeviceIdReadListener(private val callback: DeviceIdStoreCallback) : NgpStoreApi.ReadCallback<NgpStoreApi.NgpDeviceIdStoreBlob> {
    override fun isResponseValid(blob: NgpStoreApi.NgpDeviceIdStoreBlob?): Boolean = blob?.deviceIdToken != null

    override fun onNgpStoreReadDone(value: NgpStoreApi.NgpDeviceIdStoreBlob?) = callback.onDeviceIdRead(value)
}
