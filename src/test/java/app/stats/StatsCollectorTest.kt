/*
 * Checks that StatsCollector leaves negative samples out of its summary, returns no summary until
 * a non-negative sample arrives, and includes sumOfSquares only when keepSquares is set.
 */
package app.stats

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StatsCollectorTest {
    @Test
    fun summaryOfSamplesLeavesOutNegativeOnes() {
        val stats = StatsCollector("frameTime", keepSquares = true)
        listOf(2.0, 4.0, -1.0, 3.0).forEach(stats::addSample)

        // With -1.0 dropped, the kept samples 2, 4 and 3 give count 3, sum 9 and squares 4 + 16 +
        // 9 = 29.
        val json = stats.toSummary()!!.toJSONObject()
        assertEquals(2.0, json.getDouble("min"), 0.0)
        assertEquals(4.0, json.getDouble("max"), 0.0)
        assertEquals(3L, json.getLong("count"))
        assertEquals(9.0, json.getDouble("sum"), 0.0)
        assertEquals(29.0, json.getDouble("sumOfSquares"), 0.0)
    }

    @Test
    fun noSummaryWithoutSamplesAndNoSquaresUnlessKept() {
        val stats = StatsCollector("frameTime", keepSquares = false)
        stats.addSample(-5.0)
        // A lone negative sample counts as no sample at all, so toSummary returns null.
        assertNull(stats.toSummary())

        stats.addSample(5.0)
        assertFalse(stats.toSummary()!!.toJSONObject().has("sumOfSquares"))
    }
}
