/*
 * Holds three mutable counters with value semantics: equals compares close, ping and the private
 * other field one by one, hashCode mixes all three, and toString puts them between prefix and
 * separator strings. Those strings live in the companion and are set when the class loads, so
 * toString relies on that initializer having run.
 */
package app.socket

class ConnectionCounts(var close: Int = 0, var ping: Int = 0, private var other: Int = 0) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ConnectionCounts) return false

        if (close != other.close) return false
        if (ping != other.ping) return false
        return (this.other == other.other)
    }

    override fun hashCode(): Int {
        val result = close.hashCode() * 31
        // The final hash is other's hash added to what HashCombiner returns for ping, the
        // close-based value and 31.
        val combined = n.HashCombiner.combine(ping, result, 31)
        return other.hashCode() + combined
    }

    override fun toString(): String {
        val sb = StringBuilder(toStringPrefix)
            .append(close)
            .append(closePingSeparator)
            .append(ping)
            .append(pingOtherSeparator)
        return n.ToStringHelper.appendValue(sb, other, ')')
    }

    companion object {
        private lateinit var closePingSeparator: String
        private lateinit var pingOtherSeparator: String
        private lateinit var toStringPrefix: String

        init {
            initConnectionCountsStrings(false)
        }

        @JvmStatic
        fun initConnectionCountsStrings(isInit : Boolean) {
            if (isInit) initConnectionCountsStrings(false)
            pingOtherSeparator = ConnectionStatus.decodeString("")
            toStringPrefix = ConnectionStatus.decodeString("")
            closePingSeparator = ConnectionStatus.decodeString("")
        }
    }
}
