/*
 * The event batcher's plain sender writes each JSON message to the channel's transport without
 * logging. Its companion holds the string decoder that the event-batch classes use for their log
 * and error texts.
 */
package app.eventbatch

internal class PlainSender(private val channel: SubscriptionChannel): (String) -> Boolean? {

    override fun invoke(json: String): Boolean? {
        return channel.transport.send(json)
    }

    companion object {
        @JvmField
        var keyTable: CharArray? = null

        /** XOR-decodes [s] with a key table that is generated on first use. */
        @JvmStatic
        fun decode(s: String): String {
            // The table is built on the first call and kept in keyTable for every later call.
            if (keyTable == null) {
                val table = CharArray(32767)
                keyTable = table
                var key = 3
                for (i in 0 until 32767) {
                    // Each entry stays in 0..62, because the sum is never negative and is taken
                    // modulo 63.
                    key = (key + (key xor i) + 18) % 63
                    table[i] = key.toChar()
                }
            }
            val table = keyTable!!
            val result = CharArray(s.length)
            val chars = s.toCharArray()
            // Character i is XORed with table entry i, so the input may be at most 32767
            // characters, the table's length.
            for (i in s.indices) {
                result[i] = (chars[i].code xor table[i].code).toChar()
            }
            return String(result)
        }

    }

}
