package com.netflix.mediaclient.util

/**
 * Whether the app store's own link is tried before the web fallback. The store link is always
 * tried first; the caller checks that some app resolves it and falls back when none does.
 */
object StoreAvailability {
    @JvmStatic
    fun isAvailable(): Boolean = true
}
