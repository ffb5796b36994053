package com.netflix.mediaclient.util

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Process

/**
 * App-level helpers: the registered app context, system properties, resolving intents, restarting
 * or ending the app.
 */
object IntentUtils {
    private var appContext: Context? = null

    /** Keeps the app context for [deviceType] and [totalMemory]. */
    @JvmStatic
    fun register(context: Context) {
        appContext = context.applicationContext
    }

    val deviceType: String
        get() = appContext?.let { DeviceUtil.getDeviceType(it) } ?: ""

    /** Total device memory in bytes, 0 before [register]. */
    val totalMemory: Long
        get() {
            val manager = appContext?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return 0L
            return ActivityManager.MemoryInfo().also { manager.getMemoryInfo(it) }.totalMem
        }

    /** A system property, or null when unset. */
    @JvmStatic
    fun lookup(name: String): String? = try {
        val value = Class.forName("android.os.SystemProperties").getMethod("get", String::class.java)
            .invoke(null, name) as String?
        value?.ifEmpty { null }
    } catch (e: Exception) {
        null
    }

    @JvmStatic
    fun resolveIntent(context: Context, intent: Intent): Any? = intent.resolveActivity(context.packageManager)

    @JvmStatic
    fun isDebuggable(context: Context): Boolean =
        context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    @JvmStatic
    fun isTablet(activity: Activity?): Boolean = DeviceUtil.isTablet(activity)

    /** Starts the host app afresh and ends this process. */
    @JvmStatic
    fun restartApp(context: Context) {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(intent)
        }
        Process.killProcess(Process.myPid())
    }

    @JvmStatic
    fun killApplication(application: Application) {
        Process.killProcess(Process.myPid())
    }
}
