package com.netflix.mediaclient.service.user

import android.content.Context
import java.util.Locale

/** The locale the SDK's screens use: the current profile's language, when one is known. */
class UserLocaleRepository private constructor(private val context: Context) {
    fun getUserLocale() = UserLocale(ProfileIdRepository.getInstance(context).language?.let(Locale::forLanguageTag))

    class UserLocale(val locale: Locale?)

    companion object {
        @JvmStatic
        fun getInstance(context: Context) = UserLocaleRepository(context.applicationContext)
    }
}
