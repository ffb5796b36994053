package com.netflix.nfgsdk.internal

import android.content.Context
import java.util.UUID

/**
 * The app install's own key: made once at random, kept in the app's preferences. It goes into the
 * device id, so two installs on one device have different ids.
 */
class DeviceKeyProvider private constructor(private val context: Context) {
    @Synchronized
    fun getKey(): String {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        return prefs.getString(KEY, null) ?: UUID.randomUUID().toString().also { prefs.edit().putString(KEY, it).apply() }
    }

    companion object {
        private const val PREFS = "device_key"
        private const val KEY = "key"

        @JvmStatic
        fun getInstance(context: Context): DeviceKeyProvider = DeviceKeyProvider(context.applicationContext)
    }
}
