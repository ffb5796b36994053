/*
 * Maintains the token in the shared SSO store. readSsoStoreOnIo reads the stored blob on the IO
 * dispatcher through SsoStoreReadJob, which calls back into handleSsoBlob. A missing token
 * triggers fetchSsoToken, and a stored one is checked through TokenRepository. Depending on the
 * status, the refreshed token is written back, the entry is cleared and refetched, or only a log
 * is written. Every store write in this class goes through storeSsoToken.
 */
package com.netflix.mediaclient.service.user

import app.drm.msl.DataAgent
import android.content.Context
import app.auth.TokenFetcher
import app.auth.TokenRepository
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.StatusCode
import com.netflix.nfgsdk.internal.storage.NgpStoreApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.platform.AgentBase
import app.platform.AgentContainer
import app.platform.AgentRegistry

class SsoTokenRefresher(
    @JvmField val context: Context,
    @JvmField val serviceContainer: AgentContainer
) {
    @JvmField val dataAgent: DataAgent?
    @JvmField val packageName: String = context.packageName

    init {
        // This is null when no DataAgent is registered. fetchSsoToken and handleSsoBlob
        // dereference it with !!, so they throw in that case.
        dataAgent = (serviceContainer as AgentRegistry).getAgent(DataAgent::class.java)
    }

    suspend fun fetchSsoToken() {
        val result = TokenFetcher((dataAgent!! as AgentBase).graphQLRepository).fetchToken()
        // On failure only the status code is logged, and the store keeps its previous content.
        if (result.status.isSuccess) {
            storeSsoToken(result.token)
        } else {
            Log.errorFormatted(
                logTag,
                fetchFailureMessage,
                packageName, result.status.statusCode
            )
        }
    }

    /**
     * A null token still writes a blob with a fresh timestamp and this package as writer, which
     * clears the stored token.
     */
    fun storeSsoToken(token: String?) {
        val blob = NgpStoreApi.NgpSsoStoreBlob()
        blob.creationTimeInMs = System.currentTimeMillis()
        blob.ssoToken = token
        blob.writer = context.packageName
        (serviceContainer as AgentRegistry).ngpStoreApi.writeSsoStore(blob)
    }

    suspend fun readSsoStoreOnIo() {
        withContext(Dispatchers.IO) {
            SsoStoreReadJob(this@SsoTokenRefresher).run()
        }
    }

    suspend fun handleSsoBlob(blob: NgpStoreApi.NgpSsoStoreBlob?) {
        val token = blob?.ssoToken
        // Only a null token triggers a fresh fetch. An empty but non-null token goes on to
        // validation.
        if (token == null) {
            Log.debugFormatted(logTag, readStartMessage, packageName)
            fetchSsoToken()
            return
        }

        Log.debugFormatted(
            logTag,
            useTokenMessageFormat,
            packageName, redactedToken
        )

        val result = TokenRepository((dataAgent!! as AgentBase).graphQLRepository, token).fetchStatus()
        if (result.status.isSuccess) {
            Log.debugFormatted(logTag, readDoneMessage, packageName, redactedToken)
            // The stored value is replaced with the token returned by the check, not the one that
            // was read.
            storeSsoToken(result.token)
        } else {
            // Inactive accounts and unlisted codes only log and keep the stored token. The three
            // authorization codes clear it with a null-token blob before fetching a new one.
            when (result.status.statusCode) {
                StatusCode.ACCOUNT_INACTIVE -> {
                    Log.warnFormatted(logTag, membershipMessage, packageName)
                }

                StatusCode.ACCOUNT_UNAUTHORIZED, StatusCode.UNAUTHORIZED, StatusCode.USER_ACCOUNT_USER_ID_NOT_EXIST -> {
                    Log.errorFormatted(logTag, authErrorMessage, packageName)
                    storeSsoToken(null)
                    fetchSsoToken()
                }

                else -> {
                    Log.errorFormatted(
                        logTag,
                        genericErrorMessage,
                        packageName, result.status.statusCode
                    )
                }
            }
        }
    }

    companion object {
        private var authErrorMessage = StringDecodingContinuation.decodeString("")
        private var logTag = StringDecodingContinuation.decodeString("")
        private var membershipMessage = StringDecodingContinuation.decodeString("")
        private var genericErrorMessage = StringDecodingContinuation.decodeString("")
        private var useTokenMessageFormat = StringDecodingContinuation.decodeString("")
        private var readStartMessage = StringDecodingContinuation.decodeString("")
        private var readDoneMessage = StringDecodingContinuation.decodeString("")
        private var fetchFailureMessage = StringDecodingContinuation.decodeString("")

        // Logged in place of SSO tokens.
        private var redactedToken = "<redacted>"
    }
}
