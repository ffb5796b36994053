/*
 * Keeps profile guids and the current profile's language in one private preferences file, shared
 * through one process-wide instance. Writes use apply, so they persist asynchronously yet later
 * reads see them at once.
 */
package com.netflix.mediaclient.service.user

import android.content.Context
import java.util.Locale

/** The guids of the account's profiles and the language of the current profile. */
class ProfileIdRepository private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("nfgsdk_profile_ids", Context.MODE_PRIVATE)

    val language: String?
        get() = prefs.getString(LANGUAGE, null)

    fun saveProfileGuids(guids: MutableSet<String>) = prefs.edit().putStringSet(GUIDS, guids).apply()

    fun updateLanguage(language: String?) = prefs.edit().putString(LANGUAGE, language).apply()

    /** The current profile's language, else the device's. */
    fun resolveLocale() = ResolvedLocale(language?.let(Locale::forLanguageTag) ?: Locale.getDefault())

    class ResolvedLocale(val preferredLanguage: Locale)

    companion object {
        private const val GUIDS = "guids"
        private const val LANGUAGE = "language"

        @Volatile
        private var instance: ProfileIdRepository? = null

        // The volatile field lets the fast path skip the lock, and the second check inside it
        // stops two threads each building an instance; only the application context is kept.
        @JvmStatic
        fun getInstance(context: Context): ProfileIdRepository =
            instance ?: synchronized(this) { instance ?: ProfileIdRepository(context.applicationContext).also { instance = it } }
    }
}
