// Stands for Play Core's SplitCompat (feature delivery, not served by a registry here): the SDK
// ships no split APKs, so installing split support has nothing to load.
package com.google.android.play.core.splitcompat

import android.content.Context

object SplitCompat {
    @JvmStatic
    fun install(context: Context): Boolean = true
}
