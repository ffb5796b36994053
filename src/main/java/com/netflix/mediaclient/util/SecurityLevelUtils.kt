package com.netflix.mediaclient.util

/** Names the device class code the DRM setup computes (see WidevineSetup.deviceSecurityLevel). */
object SecurityLevelUtils {
    @JvmStatic
    fun convert(level: Int): String = when (level) {
        7 -> "CHROMEBOOK"
        5 -> "TV"
        6 -> "AUTOMOTIVE"
        8 -> "WATCH"
        3 -> "TABLET"
        else -> "PHONE"
    }
}
