package com.netflix.mediaclient.util

import android.content.Context
import android.content.pm.PackageManager

/**
 * The device classes that get their own kind of device id: A Chromebooks, B TVs, C cars, D watches,
 * E tablets (phones are none of these).
 */
object DeviceTierChecks {
    private fun has(context: Context, feature: String) = context.packageManager.hasSystemFeature(feature)

    @JvmStatic
    fun isTierA(context: Context): Boolean = has(context, "org.chromium.arc")

    @JvmStatic
    fun isTierB(context: Context): Boolean = has(context, PackageManager.FEATURE_LEANBACK)

    @JvmStatic
    fun isTierC(context: Context): Boolean = has(context, PackageManager.FEATURE_AUTOMOTIVE)

    @JvmStatic
    fun isTierD(context: Context): Boolean = has(context, PackageManager.FEATURE_WATCH)

    @JvmStatic
    fun isTierE(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600
}
