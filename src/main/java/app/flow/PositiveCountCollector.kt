/*
 * Maps each upstream value, which must be a Number, to whether its integer part exceeds zero.
 */
package app.flow

import kotlinx.coroutines.flow.FlowCollector

class PositiveCountCollector<T>(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val positive = (value as Number).toInt() > 0
        collector.emit(positive)
    }
}
