package com.netflix.mediaclient.util

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.provider.Settings

/**
 * Facts about the device and the host app: versions, name, form factor, network.
 */
object DeviceUtil {
    const val TABLET_MIN_WIDTH_DP = 600

    @JvmStatic
    fun getVersionName(context: Context): String =
        packageInfo(context)?.versionName ?: ""

    @JvmStatic
    @Suppress("DEPRECATION")
    fun getVersionCode(context: Context): String =
        packageInfo(context)?.versionCode?.toString() ?: ""

    private fun packageInfo(context: Context) = try {
        context.packageManager.getPackageInfo(context.packageName, 0)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    /** The name the user gave the device, else its model. */
    @JvmStatic
    fun getDeviceName(context: Context): String =
        Settings.Global.getString(context.contentResolver, Settings.Global.DEVICE_NAME) ?: Build.MODEL

    /** "tv", "tablet" or "phone". */
    @JvmStatic
    fun getDeviceType(context: Context): String {
        val uiMode = context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        return when {
            uiMode?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION -> "tv"
            isTablet(context) -> "tablet"
            else -> "phone"
        }
    }

    @JvmStatic
    fun isTablet(context: Context?): Boolean =
        context != null && context.resources.configuration.smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP

    /** The screen density in dots per inch. */
    @JvmStatic
    fun readDeviceMetric(context: Context): Int = context.resources.displayMetrics.densityDpi

    /** The active network's type name ("WIFI", "MOBILE", ...), or "none". */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getNetworkType(context: Context): String = ConnectivityHolder.activeNetwork(context)?.typeName ?: "none"

    @JvmStatic
    fun getNetworkInfo(context: Context): String = ConnectivityHolder.activeNetwork(context)?.toString() ?: "none"

    /** The host app's launch intent, to start it afresh. */
    @JvmStatic
    fun createRedirectIntent(activity: Activity): Intent? =
        activity.packageManager.getLaunchIntentForPackage(activity.packageName)
            ?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
}
