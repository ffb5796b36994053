/*
 * Returns a non-null value, or throws IllegalArgumentException carrying the message.
 */
package com.netflix.mediaclient.util

/** Checks of arguments. */
object ArgumentChecks {
    @JvmStatic
    fun <T> requireNonNull(value: T?, message: String): T = value ?: throw IllegalArgumentException(message)
}
