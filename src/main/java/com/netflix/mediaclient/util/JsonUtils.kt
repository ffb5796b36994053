package com.netflix.mediaclient.util

import com.google.gson.Gson

/**
 * The shared [Gson] instance.
 */
object JsonUtils {
    @JvmField
    val gson: Gson = Gson()
}
