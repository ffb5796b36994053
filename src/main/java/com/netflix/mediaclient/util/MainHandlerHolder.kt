package com.netflix.mediaclient.util

import android.os.Handler
import android.os.Looper

/**
 * The main thread's [Handler], and the check that a call runs on the main thread.
 */
object MainHandlerHolder {
    @JvmField
    val handler: Handler = Handler(Looper.getMainLooper())

    /** Throws unless called on the main thread. */
    @JvmStatic
    fun ensure() {
        check(Looper.myLooper() == Looper.getMainLooper()) { "Not on the main thread" }
    }
}
