/*
 * XORs each input character with the matching entry of a shared key table that is built once on
 * the first call.
 */
package com.netflix.mediaclient.service.msg

/** Decodes strings that were XOR-scrambled with a key table built on first use. */
object StringDecoder {
    @JvmField
    var xorKeyTable: CharArray? = null

    @JvmStatic
    fun unscramble(input: String): String {
        var collector = 3
        if (xorKeyTable == null) {
            xorKeyTable = CharArray(32767)
            for (i in 0..32766) {
                // Keeps each entry in the range 0..62.
                collector = (collector + (collector xor i) + 105) % 63
                xorKeyTable!![i] = collector.toChar()
            }
        }
        val sb = CharArray(input.length)
        val sc = input.toCharArray()
        for (j in 0 until input.length) {
            // sb[j] starts at zero, so each output character is just the XOR, and j must stay
            // below 32767.
            sb[j] = (sb[j].code + (sc[j].code xor xorKeyTable!![j].code)).toChar()
        }
        return String(sb)
    }
}
