/*
 * Accumulates count, sum, min and max, plus the sum of squares when keepSquares is set, over the
 * samples it is given. toSummary turns these into SummaryStatistics, or returns null while no
 * sample has been accepted. The companion lazily builds a shared XOR decoding table.
 */
package app.stats

import com.netflix.cl.model.SummaryStatistics
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class StatsCollector(
	name: String,
	val keepSquares: Boolean,
) {
	var sum: Double = 0.0
	var sumOfSquares = 0.0
	var count: Long = 0
	/**
	 * These sentinel starting values let the first accepted sample set both min and max.
	 */
	var min: Double = Double.MAX_VALUE
	var max: Double = -Double.MAX_VALUE

	companion object {
		private val format = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))

		@JvmField
		var decodeTable: CharArray? = null

		// XORs each char with a key table that is built once on first use.
		@JvmStatic
		fun decodeString(s: String): String {
			var table = decodeTable
			if (table == null) {
				table = CharArray(32767)
				var key = 3
				for (i in 0 until 32767) {
					key = (key + (key xor i) + 49) % 63
					table[i] = key.toChar()
				}
				decodeTable = table
			}
			val chars = CharArray(s.length)
			for (i in s.indices) {
				chars[i] = (s[i].code xor table[i].code).toChar()
			}
			return String(chars)
		}
	}

	fun addSample(sample: Double) {
		// Negative samples and NaN are dropped, so adding 2, -1 and 4 gives count 2, sum 6, min 2
		// and max 4.
		if (sample >= 0.0) {
			count++
			sum += sample
			if (keepSquares) sumOfSquares += sample * sample
			if (sample < min) min = sample
			if (sample > max) max = sample
		}
	}

	fun hasSamples(): Boolean = when {
		count > 0 -> true
		else -> false
	}

	fun toSummary(): SummaryStatistics? = when {
		hasSamples() -> SummaryStatistics(min, max, if (keepSquares) sumOfSquares else null, count, sum)
		else -> null
	}
}
