package com.netflix.mediaclient.util

/** The server's time as last learnt (serverTime) and the local time it was learnt at (localTime), in ms. */
object RefreshTimer {
    @JvmStatic
    @Volatile
    var serverTime: Long = 0

    @JvmStatic
    @Volatile
    var localTime: Long = 0
}
