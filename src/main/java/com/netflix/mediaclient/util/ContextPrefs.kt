package com.netflix.mediaclient.util

import android.content.Context
import android.content.SharedPreferences

/**
 * The SDK's own shared preferences: typed reads and writes by key (a value stored under the key with
 * another type reads as the default). Writes are applied in the background; [commit] writes them out before returning.
 */
object ContextPrefs {
    private const val PREFS_NAME = "nfgsdk_prefs"

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    @JvmStatic
    fun getString(context: Context, key: String, defaultValue: String?): String? =
        typed(defaultValue) { prefs(context).getString(key, defaultValue) }

    private inline fun <T> typed(defaultValue: T, read: () -> T): T =
        try { read() } catch (e: ClassCastException) { defaultValue }

    @JvmStatic
    fun putString(context: Context, key: String, value: String?) =
        prefs(context).edit().putString(key, value).apply()

    @JvmStatic
    @JvmOverloads
    fun getBoolean(context: Context, key: String, defaultValue: Boolean = false): Boolean =
        typed(defaultValue) { prefs(context).getBoolean(key, defaultValue) }

    @JvmStatic
    fun putBoolean(context: Context, key: String, value: Boolean) =
        prefs(context).edit().putBoolean(key, value).apply()

    @JvmStatic
    fun getInt(context: Context, key: String, defaultValue: Int): Int = typed(defaultValue) { prefs(context).getInt(key, defaultValue) }

    @JvmStatic
    fun putInt(context: Context, key: String, value: Int) = prefs(context).edit().putInt(key, value).apply()

    @JvmStatic
    fun getLong(context: Context, key: String, defaultValue: Long): Long = typed(defaultValue) { prefs(context).getLong(key, defaultValue) }

    @JvmStatic
    fun putLong(context: Context, key: String, value: Long) = prefs(context).edit().putLong(key, value).apply()

    @JvmStatic
    fun remove(context: Context, key: String) = prefs(context).edit().remove(key).apply()

    /** Writes pending changes out now (before the process may die). */
    @JvmStatic
    fun commit(context: Context): Boolean = prefs(context).edit().commit()
}
