/*
 * Builds view intents for title deep links and starts them, and opens another app through a chain
 * of fallbacks. openDeepLink and startDeepLinkActivity build the same URI: a decoded scheme, a
 * decoded authority and a decoded fixed path segment, then the title id, an optional download id
 * parameter and a source parameter. When no activity handles the intent, they log instead of
 * throwing. launchExternalApp tries a URI built from the given url, then the package's launch
 * intent, then a store-style intent, then a last URI, and stops at the first one that starts.
 */
package com.netflix.mediaclient.util

import logging.LogTagBase
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.ContextCompat
import com.netflix.cl.model.TrackingInfo
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.ui.NetflixActivity
import com.netflix.mediaclient.ui.NetflixActivitySessionKeyGenerator
import com.netflix.mediaclient.ui.gdp.GdpActivity

/**
 * Utility object for launching deep links and external applications.
 */
object DeepLinkLauncher : LogTagBase(StringDecoder.decode("")) {

    /**
     * Opens the GDP activity when the context is a NetflixActivity.
     */
    @JvmStatic
    fun openGdpActivity(
        context: Context,
        titleId: Int,
        source: String?,
        trackingInfo: TrackingInfo
    ) {
        // The as? cast yields null for any other Context, so an application context, for example,
        // makes this call do nothing.
        val activity = context as? NetflixActivity
        if (activity != null) {
            // A new session key is generated on each call and passed along with the title id,
            // source and tracking info.
            val sessionKey = NetflixActivitySessionKeyGenerator.generate(StringDecoder.decode(""))
            GdpActivity.startGdpActivity(activity, sessionKey, titleId, source, trackingInfo)
        }
    }

    /**
     * Opens a deep link to view a specific title.
     */
    fun openDeepLink(
        context: Context,
        titleId: Int,
        downloadId: String?,
        source: String
    ) {
        // The title id becomes the last path segment as decimal text, for example 12345 becomes
        // "12345".
        var uriBuilder = Uri.Builder()
            .scheme(StringDecoder.decode(""))
            .authority(StringDecoder.decode(""))
            .appendPath(StringDecoder.decode(""))
            .appendPath(titleId.toString())

        // The download id parameter is added only when present, and before source, so the query
        // reads download id first, then source.
        if (downloadId != null) {
            uriBuilder = uriBuilder
                .appendQueryParameter(StringDecoder.decode(""), downloadId) ?: uriBuilder
        }

        val uri = uriBuilder
            .appendQueryParameter(StringDecoder.decode(""), source)
            .build()

        // The action and URI form an implicit intent, so the system picks the handling app.
        val intent = Intent(StringDecoder.decode(""), uri)
        try {
            // Only ActivityNotFoundException is caught, so having no handler is logged rather than
            // fatal, while other exceptions still reach the caller.
            ContextCompat.startActivity(context, intent, null)
        } catch (e: ActivityNotFoundException) {
            Log.error(logTag, "${StringDecoder.decode("")}${e.message}")
        }
    }

    /**
     * Launches an external app, falling back to other intents when it cannot be opened.
     */
    fun launchExternalApp(
        context: Context,
        packageName: String,
        downloadId: String?,
        url: String?
    ) {
        // Try deep link first if URL provided
        val deepLinkUrl = url?.let { baseUrl ->
            var builder = Uri.parse(baseUrl).buildUpon()
            // When url is null, deepLinkUrl is null and the method goes straight to launching the
            // package.
            if (downloadId != null) {
                builder = builder.appendQueryParameter(StringDecoder.decode(""), downloadId) ?: builder
            }
            // This fixed parameter is appended after any query the url already carried and after
            // the optional download id.
            builder.appendQueryParameter(StringDecoder.decode(""), StringDecoder.decode(""))
                .build()
                .toString()
        }

        deepLinkUrl?.let {
            try {
                val intent = Intent(StringDecoder.decode(""), Uri.parse(it))
                ContextCompat.startActivity(context, intent, null)
                // Returning here means the later fallbacks run only when the deep link found no
                // handler.
                return
            } catch (e: ActivityNotFoundException) {
                Log.error(logTag, "${StringDecoder.decode("")}${e.message}")
            }
        }

        // Try to launch the package directly
        val launchIntent = context.packageManager.getLaunchIntentForPackage(packageName)
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, which selects the store branch.
        if (launchIntent != null) {
            // This start has no try, so an exception here propagates to the caller.
            ContextCompat.startActivity(context, launchIntent, null)
        } else {
            // The data is a decoded prefix followed by the package name, and the intent carries
            // two extras: a fixed decoded pair and the download id, which may be null.
            val marketIntent = Intent(StringDecoder.decode("")).apply {
                data = Uri.parse("${StringDecoder.decode("")}$packageName")
                putExtra(StringDecoder.decode(""), StringDecoder.decode(""))
                putExtra(StringDecoder.decode(""), downloadId)
            }
            try {
                ContextCompat.startActivity(context, marketIntent, null)
            } catch (e: ActivityNotFoundException) {
                Log.error(logTag, "${StringDecoder.decode("")}${e.message}")
                // This last attempt combines a decoded prefix, the package name, a decoded
                // separator and the download id, and a null download id is interpolated as the
                // text "null".
                val fallbackIntent = Intent(
                    StringDecoder.decode(""),
                    Uri.parse("${StringDecoder.decode("")}$packageName${StringDecoder.decode("")}$downloadId")
                )
                try {
                    ContextCompat.startActivity(context, fallbackIntent, null)
                } catch (fallbackError: ActivityNotFoundException) {
                    // A failure here is only logged, and no further fallback follows.
                    Log.error(logTag, "${StringDecoder.decode("")}${fallbackError.message}")
                }
            }
        }
    }

    /**
     * Starts a deep link activity.
     */
    fun startDeepLinkActivity(
        context: Context,
        titleId: Int,
        downloadId: String?,
        source: String
    ) {
        // The URI building and error handling match openDeepLink step for step.
        var uriBuilder = Uri.Builder()
            .scheme(StringDecoder.decode(""))
            .authority(StringDecoder.decode(""))
            .appendPath(StringDecoder.decode(""))
            .appendPath(titleId.toString())

        if (downloadId != null) {
            uriBuilder = uriBuilder
                .appendQueryParameter(StringDecoder.decode(""), downloadId) ?: uriBuilder
        }

        val uri = uriBuilder
            .appendQueryParameter(StringDecoder.decode(""), source)
            .build()

        val intent = Intent(StringDecoder.decode(""), uri)
        try {
            ContextCompat.startActivity(context, intent, null)
        } catch (e: ActivityNotFoundException) {
            Log.error(logTag, "${StringDecoder.decode("")}${e.message}")
        }
    }
}
