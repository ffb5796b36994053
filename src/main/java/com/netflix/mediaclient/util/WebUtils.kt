/*
 * Builds a URL by adding query parameters, chosen by its arguments, to a base address, and applies
 * a fixed set of WebSettings for a WebView.
 */
package com.netflix.mediaclient.util

import android.net.Uri
import android.webkit.WebSettings
import app.events.upload.UncaughtExceptionReporter
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

object WebUtils{
    @JvmStatic
    fun buildUrl(
        url: String,
        partner: String? = null,
        deviceCategory: String? = null,
        threedRoku: Boolean = false,
        drm: String? = null,
        debugToken: String? = null,
        secureHdcp: Int = 1
    ): String {
        val builder = Uri.parse(url).buildUpon()

        try {
            // With the default secureHdcp of 1 this parameter is added. Only 0 leaves it out.
            if (secureHdcp != 0) {
                builder.appendQueryParameter(
                    StringDecoder.decode(""),
                    StringDecoder.decode("")
                )
            }

            if (threedRoku) {
                builder.appendQueryParameter(
                    StringDecoder.decode(""),
                    StringDecoder.decode("")
                )
            }
            // The partner value is URL-decoded here, and appendQueryParameter encodes it again
            // when the URL is built.
            if (partner != null) {
                builder.appendQueryParameter(
                    StringDecoder.decode(""),
                    URLDecoder.decode(partner, StringDecoder.decode(""))
                )
            }

            if (deviceCategory != null) {
                builder.appendQueryParameter(
                    StringDecoder.decode(""),
                    deviceCategory
                )
            }

            if (drm != null) {
                builder.appendQueryParameter(
                    StringDecoder.decode(""),
                    drm
                )
            }

            if (debugToken != null) {
                builder.appendQueryParameter(
                    StringDecoder.decode(""),
                    debugToken
                )
            }

            // This final parameter is added on every call that gets this far without an exception.
            builder.appendQueryParameter(
                StringDecoder.decode(""),
                StringDecoder.decode("")
            )

        } catch (e : UnsupportedEncodingException) {
            UncaughtExceptionReporter.reportException(
                Throwable(StringDecoder.decode(""), e)
            )
        }
        return builder.build().toString()
    }

    @JvmStatic
    fun configureWebSettings(settings: WebSettings) {
        // JavaScript is the only feature turned on. Zoom, file and content access, automatic or
        // multiple windows, and saved form data and passwords are all turned off.
        settings.setJavaScriptEnabled(true)
        settings.setSupportZoom(false)
        settings.setBuiltInZoomControls(false)
        settings.setAllowFileAccess(false)
        settings.setAllowUniversalAccessFromFileURLs(false)
        settings.setJavaScriptCanOpenWindowsAutomatically(false)
        settings.setSupportMultipleWindows(false)
        settings.setAllowContentAccess(false)
        settings.setSaveFormData(false)
        settings.setSavePassword(false)
    }
}
