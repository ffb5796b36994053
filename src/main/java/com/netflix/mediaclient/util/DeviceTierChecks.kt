package com.netflix.mediaclient.util

import android.content.Context
import android.content.pm.PackageManager

/**
 * The device classes that get their own kind of device id: Chromebooks, TVs, cars, watches,
 * tablets (phones are none of these).
 */
object DeviceTierChecks {
    private fun has(context: Context, feature: String) = context.packageManager.hasSystemFeature(feature)

    @JvmStatic
    fun isChromebook(context: Context): Boolean = has(context, "org.chromium.arc")

    @JvmStatic
    fun isTv(context: Context): Boolean = has(context, PackageManager.FEATURE_LEANBACK)

    @JvmStatic
    fun isAutomotive(context: Context): Boolean = has(context, PackageManager.FEATURE_AUTOMOTIVE)

    @JvmStatic
    fun isWatch(context: Context): Boolean = has(context, PackageManager.FEATURE_WATCH)

    @JvmStatic
    fun isTablet(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= DeviceUtil.TABLET_MIN_WIDTH_DP
}
