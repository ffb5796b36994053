/*
 * Gives the current wall-clock time in milliseconds since the Unix epoch.
 */
package com.netflix.mediaclient.util

/**
 * Wall-clock time.
 */
object TimeUtils {
    @JvmStatic
    fun now(): Long = System.currentTimeMillis()
}
