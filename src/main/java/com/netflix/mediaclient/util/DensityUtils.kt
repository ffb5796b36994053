package com.netflix.mediaclient.util

import android.content.Context

/** The screen's density in dots per inch. */
object DensityUtils {
    fun getDensityDpi(context: Context): Int = context.resources.displayMetrics.densityDpi
}

/** Image size classes: standard up to 240 dpi, high above. */
enum class DensityBucket { STANDARD, HIGH }

object DisplayConstants {
    const val DEFAULT_VALUE: Int = 0
}
