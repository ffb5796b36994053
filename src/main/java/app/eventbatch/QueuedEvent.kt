/*
 * Holds one queued Action with a mutable tag and timestamp. Its toString wraps them in prefix and
 * separator strings that the companion decodes through PlainSender when the class first loads.
 */
package app.eventbatch

import app.action.Action

data class QueuedEvent(
    val event: Action,
    var tag: String?,
    var timestamp: Long?
) {

    override fun toString(): String {
        // String concatenation prints a null tag or timestamp as the text null.
        return toStringPrefix + event + toStringSeparator1 + tag + toStringSeparator2 + timestamp + ')'
    }

    companion object {
        private lateinit var toStringPrefix: String
        private lateinit var toStringSeparator1: String
        private lateinit var toStringSeparator2: String

        init {
            initStrings(false)
        }

        /**
         * With reload true, it runs the non-reload pass first and then assigns all three strings
         * again.
         */
        private fun initStrings(reload: Boolean) {
            if (reload) {
                initStrings(false)
            }

            toStringPrefix = PlainSender.decode("")
            toStringSeparator1 = PlainSender.decode("")
            toStringSeparator2 = PlainSender.decode("")
        }
    }
}
