/*
 * Reads the shared SSO store blob inside a coroutine and passes it to
 * SsoTokenRefresher.handleSsoBlob. run suspends on readSsoStore. SsoStoreReadCallback logs the
 * elapsed time and resumes the coroutine with the blob, which may be null.
 */
package com.netflix.mediaclient.service.user

import com.netflix.mediaclient.Log
import com.netflix.mediaclient.util.StringUtils
import com.netflix.nfgsdk.internal.storage.NgpStoreApi
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import app.platform.AgentRegistry
import kotlin.coroutines.resume

internal class SsoStoreReadJob(
    private val ssoTokenRefresher: SsoTokenRefresher
) {
    suspend fun run() {
        val start = System.currentTimeMillis()
        // suspendCancellableCoroutine bridges the callback API. The callback must resume at most
        // once, since a second resume on the continuation throws.
        val blob = suspendCancellableCoroutine<NgpStoreApi.NgpSsoStoreBlob?> {
            (ssoTokenRefresher.serviceContainer as AgentRegistry).ngpStoreApi
                .readSsoStore(SsoStoreReadCallback(start, ssoTokenRefresher, it))
        }
        ssoTokenRefresher.handleSsoBlob(blob)
    }

    class SsoStoreReadCallback(
        private val start: Long,
        private val refresher: SsoTokenRefresher,
        private val continuation: CancellableContinuation<NgpStoreApi.NgpSsoStoreBlob?>
    ) : NgpStoreApi.ReadCallback<NgpStoreApi.NgpSsoStoreBlob?> {
        override fun onNgpStoreReadDone(value: NgpStoreApi.NgpSsoStoreBlob?) {
            // Milliseconds since run began. For example, a start of 1000 and a finish at 1250 logs
            // 250.
            val duration = System.currentTimeMillis() - start
            Log.debugFormatted(
                logTag,
                readDoneMessage,
                refresher.packageName, duration, value
            )
            continuation.resume(value)
        }

        /**
         * False for a null blob, or for a token that StringUtils.isEmpty rejects.
         */
        override fun isResponseValid(blob: NgpStoreApi.NgpSsoStoreBlob?): Boolean {
            return blob != null && !StringUtils.isEmpty(blob.ssoToken)
        }

        companion object {
            private var logTag = StringDecodingContinuation.decodeString("")
            private var readDoneMessage = StringDecodingContinuation.decodeString("")
        }
    }
}
