package com.netflix.mediaclient.service.user

import app.auth.LoginResultListener
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.service.user.StringDecodingContinuation.Companion.decodeString
import com.netflix.mediaclient.util.ContextPrefs
import com.netflix.mediaclient.util.JsonUtils
import com.netflix.nfgsdk.internal.graphql.data.NgpLoginConfigurationQuery

class NgpLoginConfigCallback(
    private val owner: LoginConfigFetcher
) : LoginResultListener {

    override fun onError(status: Status) {
        owner.fetcher = null
        val cachedConfig = owner.loadCachedConfig()
        if (cachedConfig != null) {
            Log.info(callbackTag, successMessage)
            owner.notifySuccess(cachedConfig)
        } else {
            owner.notifyFailure(status)
        }
    }

    override fun onSuccess(response: NgpLoginConfigurationQuery.Data) {
        owner.fetcher = null
        owner.cachedConfig = response
        ContextPrefs.putString(
            owner.context,
            cacheKey,
            JsonUtils.gson.toJson(response)
        )
        owner.notifySuccess(response)
    }

    companion object {
        private val successMessage = decodeString("")
        private val cacheKey = decodeString("")
        private val callbackTag = decodeString("")
    }
}
