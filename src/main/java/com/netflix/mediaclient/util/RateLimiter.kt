package com.netflix.mediaclient.util

/**
 * A count of attempts within a time window of [windowMillis] that started at [windowStart].
 */
class RateLimiter(val windowMillis: Long) {
    var count: Int = 0
    var windowStart: Long = System.currentTimeMillis()
}
