/*
 * Looks up the active network through the application context, and gives null when the context is
 * null or no connectivity service is returned.
 */
package com.netflix.mediaclient.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

/**
 * Reads the active network from the system's [ConnectivityManager].
 */
object ConnectivityHolder {
    @JvmStatic
    @Suppress("DEPRECATION")
    fun activeNetwork(context: Context?): NetworkInfo? =
        (context?.applicationContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)
            ?.activeNetworkInfo
}
