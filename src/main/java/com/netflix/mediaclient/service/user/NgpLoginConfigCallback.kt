/*
 * Handles the result of a login configuration fetch for a LoginConfigFetcher and clears the
 * owner's in-flight fetcher in either case. A loaded config is kept in memory, stored in context
 * prefs as Gson JSON, and passed on. A failed fetch first falls back to loadCachedConfig and
 * reports the error only when nothing is cached.
 */
package com.netflix.mediaclient.service.user

import app.auth.LoginConfigListener
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.service.user.StringDecodingContinuation.Companion.decodeString
import com.netflix.mediaclient.util.ContextPrefs
import com.netflix.mediaclient.util.JsonUtils
import com.netflix.nfgsdk.internal.graphql.data.NgpLoginConfigurationQuery

class NgpLoginConfigCallback(
    private val owner: LoginConfigFetcher
) : LoginConfigListener {

    override fun onLoginConfigFailed(status: Status) {
        owner.fetcher = null
        val cachedConfig = owner.loadCachedConfig()
        // When a cached config exists, the failed fetch is reported to the owner as a success and
        // the failure status is dropped.
        if (cachedConfig != null) {
            Log.info(callbackTag, successMessage)
            owner.onLoginConfigSuccess(cachedConfig)
        } else {
            owner.onLoginConfigFail(status)
        }
    }

    override fun onLoginConfigLoaded(response: NgpLoginConfigurationQuery.Data) {
        owner.fetcher = null
        owner.cachedConfig = response
        ContextPrefs.putString(
            owner.context,
            cacheKey,
            JsonUtils.gson.toJson(response)
        )
        owner.onLoginConfigSuccess(response)
    }

    companion object {
        private val successMessage = decodeString("")
        private val cacheKey = decodeString("")
        private val callbackTag = decodeString("")
    }
}
