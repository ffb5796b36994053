/*
 * Opens an account web page in an in-app web view and lets the page close the screen through a
 * JavaScript bridge. Callers use the companion's startActivity, which checks the URL, puts it and
 * a session key in an Intent, and launches the activity. Once created, the activity registers the
 * bridge on its web view, so page script can call exit to finish it.
 */
package com.netflix.mediaclient.ui.web_view

import logging.LogTagBase
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import com.netflix.cl.model.AppView
import com.netflix.mediaclient.ui.NetflixActivity
import com.netflix.mediaclient.ui.NetflixActivityResult
import com.netflix.mediaclient.util.StringUtils

class AccountWebViewActivity : ExternalLinkActivity() {

    inner class ResponseToastJSBridge {
        @JavascriptInterface
        fun exit() {
            // Skips the call if the activity is already closing, so a repeated exit from the page
            // does not call finish again.
            if (!isFinishing) {
                finish()
            }
        }
    }

    override val netflixActivityResult: NetflixActivityResult
        get() = NetflixActivityResult.EndUiFlow

    override val uiScreen: AppView
        get() = AppView.accountSettings

    companion object : LogTagBase(decryptString("")) {

        /**
         * A null or empty URL, or one that is not a network URL, throws IllegalArgumentException;
         * only the non-network case puts the URL into the message.
         */
        private fun createIntent(context: Context, url: String?) = when {
            StringUtils.isEmpty(url) -> throw IllegalArgumentException(emptyUrlMessage)

            !URLUtil.isNetworkUrl(url) -> throw IllegalArgumentException(urlErrorPrefix + url + urlErrorSuffix)

            else -> Intent(context, AccountWebViewActivity::class.java)
                .putExtra(urlExtraKey, url)
        }

        private lateinit var activityParamMessage: String
        private lateinit var urlExtraKey: String
        private lateinit var urlErrorPrefix: String
        private lateinit var urlErrorSuffix: String
        private lateinit var emptyUrlMessage: String
        private lateinit var sessionKeyParamMessage: String

        /**
         * Runs when the companion is first used, so the strings are set before createIntent reads
         * them.
         */
        init {
            initStrings(false)
        }

        // Decodes the string constants used by this companion.
        fun initStrings(reinit: Boolean) {
            if (reinit) {
                initStrings(false)
            }
            activityParamMessage = decryptString("")
            urlExtraKey = decryptString("")
            urlErrorPrefix = decryptString("")
            urlErrorSuffix = decryptString("")
            emptyUrlMessage = decryptString("")
            sessionKeyParamMessage = decryptString("")
        }

        fun startActivity(activity: Activity, url: String, netflixActivitySessionKey: String) {
            val intent = createIntent(activity, url)
            // The key is added only after createIntent succeeds, so a bad URL throws before
            // anything is started.
            NetflixActivity.addNetflixActivitySessionKey(intent, netflixActivitySessionKey)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Exposes the bridge's exit method to page script under the decoded name.
        binding.externalWebView.addJavascriptInterface(ResponseToastJSBridge(), decryptString(""))
    }

}
