/*
 * Returns the shared SignatureVerifier, building it from the application context on the first
 * call.
 */
package com.netflix.mediaclient.util

import android.app.Application
import android.content.Context

/**
 * Creates and holds the single SignatureVerifier instance.
 */
object SingletonFactory {
    fun getInstance(context: Context): SignatureVerifier {
        val instance = SignatureVerifier.instance
        return instance ?: synchronized(this) {
            // The field is read again inside the lock, so a thread that lost the race reuses the
            // instance another thread just stored.
            SignatureVerifier.instance ?: SignatureVerifier(
                context.applicationContext as Application
            ).also {
                SignatureVerifier.instance = it
            }
        }
    }
}
