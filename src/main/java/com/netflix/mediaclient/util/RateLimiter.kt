package com.netflix.mediaclient.util

/** A count of attempts within a time window of [windowMillis]; the caller counts and resets it. */
class RateLimiter(val windowMillis: Long) {
    var count: Int = 0
    var windowStart: Long = 0L
}
