package backoff

import kotlin.math.min
import kotlin.random.Random

/**
 * Exponential backoff with jitter: the first delay is [initialMillis], each next one [multiplier] times
 * the last (at most [maxMillis]), each varied by +-[jitter] of itself. Retries stop once [windowMillis]
 * have passed since the first delay after a [reset].
 */
class BackoffPolicy(
    private val initialMillis: Int = 1000,
    private val jitter: Double = 0.5,
    private val multiplier: Double = 2.0,
    private val maxMillis: Int = 60000,
    private val windowMillis: Int = 900000,
) {
    private var nextMillis = initialMillis.toDouble()
    private var firstAt = 0L

    @Synchronized
    fun canRetry(): Boolean = firstAt == 0L || now() - firstAt < windowMillis

    @Synchronized
    fun nextDelayMillis(): Long {
        if (firstAt == 0L) firstAt = now()
        val base = nextMillis
        nextMillis = min(base * multiplier, maxMillis.toDouble())
        val spread = base * jitter
        return (base - spread + Random.nextDouble() * 2 * spread).toLong()
    }

    @Synchronized
    fun reset() {
        nextMillis = initialMillis.toDouble()
        firstAt = 0L
    }

    private fun now() = android.os.SystemClock.elapsedRealtime()
}
