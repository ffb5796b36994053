/*
 * Records one flowFor subscription: the action, its shared flow and the job watching its
 * subscriber count. As a data class, it uses all three properties for equality, hashing and copy;
 * only toString is replaced, printing key, flow and job in that order between the companion's
 * strings.
 */
package app.flow

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import app.action.Action

data class SubscriptionEntry(
    val key: Action,
    val flow: MutableSharedFlow<Any?>,
    val job: Job,
) {
    override fun toString(): String {
        return buildString {
            append(toStringPrefix)
            append(key)
            append(toStringSeparator2)
            append(flow)
            append(toStringSeparator1)
            append(job)
            append(')')
        }
    }

    companion object {
        lateinit var flowNullMessage: String
        lateinit var toStringPrefix: String
        lateinit var toStringSeparator2: String
        lateinit var toStringSeparator1: String
        lateinit var keyNullMessage: String
        lateinit var jobNullMessage: String

        /**
         * Runs when the companion is first loaded, so the strings are set before toString uses
         * them.
         */
        init {
            initStrings()
        }

        fun initStrings(
            repeat: Boolean = false,
        ) {
            if (repeat) {
                initStrings(false)
            }

            toStringPrefix = decrypt("")
            flowNullMessage = decrypt("")
            keyNullMessage = decrypt("")
            jobNullMessage = decrypt("")
            toStringSeparator1 = decrypt("")
            toStringSeparator2 = decrypt("")
        }
    }
}
