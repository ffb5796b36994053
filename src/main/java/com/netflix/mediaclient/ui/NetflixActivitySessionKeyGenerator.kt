package com.netflix.mediaclient.ui

/**
 * Generates session keys for Netflix activities.
 */
object NetflixActivitySessionKeyGenerator {
    /**
     * @param prefix A unique identifier for the Activity generating this key.
     * @return A key made of the prefix and the current time in milliseconds.
     */
    fun generate(prefix: String): String {
        return prefix + "" + System.currentTimeMillis()
    }
}
