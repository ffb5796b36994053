package com.netflix.mediaclient.util

import android.app.Activity
import android.content.Context
import com.netflix.mediaclient.StatusCode

/**
 * Network state checks, and which status codes mean the network was missing.
 */
object NetworkChecker {
    private val noNetworkCodes = setOf(
        StatusCode.NETWORK_ERROR, StatusCode.NO_CONNECTION, StatusCode.UNKNOWN_HOST,
        StatusCode.CONNECT_FAILED, StatusCode.SOCKET_TIMEOUT,
    )

    /** True when there is an active network that is connected or connecting. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isConnected(context: Context?): Boolean =
        ConnectivityHolder.activeNetwork(context)?.isConnectedOrConnecting == true

    @JvmStatic
    fun isNoNetworkError(code: StatusCode?): Boolean = code in noNetworkCodes

    @JvmStatic
    fun isFinishingOrDestroyed(activity: Activity?): Boolean =
        activity == null || activity.isFinishing || activity.isDestroyed
}
