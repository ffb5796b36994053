/*
 * Starts one login configuration request and keeps the parsed configuration. fetchLoginConfig
 * creates a single LoginConfigManager under lock. onLoginConfigSuccess and onLoginConfigFail drain
 * the queued callbacks under the same lock and post the notification to the main handler.
 * loadCachedConfig returns the in-memory copy, or parses JSON from ContextPrefs into it.
 */
package com.netflix.mediaclient.service.user

import app.drm.msl.DataAgent
import android.content.Context
import app.auth.LoginConfigManager
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.util.ContextPrefs
import com.netflix.mediaclient.util.JsonUtils
import com.netflix.mediaclient.util.MainHandlerHolder
import com.netflix.nfgsdk.internal.graphql.data.NgpLoginConfigurationQuery
import app.platform.AgentBase

class LoginConfigFetcher(
    @JvmField val context: Context,
    @JvmField val agent: DataAgent
) {
    @JvmField val lock = Any()
    /**
     * Pending listeners. Each drain empties the list, so a listener that is present at drain time
     * is notified once by that call.
     */
    @JvmField val callbacks = ArrayList<UserAgent.NgpLoginConfigCallback>()
    @JvmField var fetcher: LoginConfigManager? = null
    @JvmField var inFlight = false
    @JvmField var ready = true
    @JvmField var cachedConfig: NgpLoginConfigurationQuery.Data? = null

    // Starts a single config request; later calls only log.
    fun fetchLoginConfig() {
        synchronized(lock) {
            // The check and the assignment share the lock, so concurrent callers create at most
            // one manager. Nothing here resets fetcher, so every later call takes the logging
            // branch.
            if (fetcher == null) {
                val manager = LoginConfigManager(
                    context,
                    (agent as AgentBase).graphQLRepository,
                    NgpLoginConfigCallback(this)
                )
                fetcher = manager
                manager.fetchLoginConfig()
                return
            }
            Log.info(logTag, alreadyFetchingMessage)
        }
    }

    fun loadCachedConfig(): NgpLoginConfigurationQuery.Data? {
        if (cachedConfig != null) {
            Log.info(logTag, cacheHitMessage)
            return cachedConfig
        }

        // With nothing stored, let is skipped and null is returned. Otherwise the parse result,
        // even null, goes into cachedConfig, and a null there sends the next call back to storage.
        val json = ContextPrefs.getString(context, storageKey, null)
        return json?.let {
            // Any exception from Gson becomes a logged error and a null result.
            runCatching<NgpLoginConfigurationQuery.Data?> {
                JsonUtils.gson.fromJson(
                    it,
                    NgpLoginConfigurationQuery.Data::class.java
                )
            }
                .getOrElse {
                    Log.error(logTag, parseErrorMessage)
                    null
                }
                .also { cachedConfig = it }
        }
    }

    fun onLoginConfigFail(status: Status) {
        val message = failureLogPrefix + status
        Log.info(logTag, message)
        // Listeners are taken before posting, so the lock isn't held while they run. A listener
        // added after this drain is not part of this batch.
        val listeners = drainCallbacks()

        MainHandlerHolder.handler.post {
            notifyFailureCallbacks(listeners, status)
        }
    }

    fun onLoginConfigSuccess(data: NgpLoginConfigurationQuery.Data) {
        Log.info(logTag, successLogPrefix + data.label + countSuffix + data.items?.size)
        val listeners = drainCallbacks()

        MainHandlerHolder.handler.post {
            notifySuccessCallbacks(listeners, data)
        }
    }

    fun drainCallbacks(): ArrayList<UserAgent.NgpLoginConfigCallback> {
        val pending = ArrayList<UserAgent.NgpLoginConfigCallback>()
        synchronized(lock) {
            pending += callbacks
            callbacks.clear()
        }
        return pending
    }

    companion object {
        private var storageKey = StringDecodingContinuation.decodeString("")

        private var cacheHitMessage = StringDecodingContinuation.decodeString("")
        private var parseErrorMessage = StringDecodingContinuation.decodeString("")
        private var failureLogPrefix = StringDecodingContinuation.decodeString("")
        private var successLogPrefix = StringDecodingContinuation.decodeString("")
        private var countSuffix = StringDecodingContinuation.decodeString("")
        private var alreadyFetchingMessage = StringDecodingContinuation.decodeString("")
        private var logTag = StringDecodingContinuation.decodeString("")

        /**
         * Listeners run in insertion order on the main handler's thread. An exception from one
         * skips the rest.
         */
        private fun notifySuccessCallbacks(
            listeners: List<UserAgent.NgpLoginConfigCallback>,
            data: NgpLoginConfigurationQuery.Data
        ) {
            listeners.forEach { it.onLoginConfigSuccess(data) }
        }

        private fun notifyFailureCallbacks(
            listeners: List<UserAgent.NgpLoginConfigCallback>,
            status: Status
        ) {
            listeners.forEach { it.onLoginConfigFail(status) }
        }
    }
}
