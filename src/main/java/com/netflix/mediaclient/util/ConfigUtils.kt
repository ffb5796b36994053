package com.netflix.mediaclient.util

import android.content.Context

/** String settings kept in the SDK's preferences, with a default when unset. */
object ConfigUtils {
    fun getString(store: Context, key: String, defaultValue: String): String =
        ContextPrefs.getString(store, key, defaultValue) ?: defaultValue

    fun putString(store: Context, key: String, value: String) = ContextPrefs.putString(store, key, value)
}
