/*
 * XORs each character with a cached table that is built on the first decode and stored in
 * keyTable.
 */
package com.netflix.mediaclient.util

object StringDecoder {
    var keyTable: CharArray? = null

    fun decode(encoded: String): String {
        val table = keyTable ?: buildKeyTable().also { keyTable = it }
        val result = CharArray(encoded.length)
        val source = encoded.toCharArray()

        for (i in encoded.indices) {
            // Character i uses table entry i, so the output has the same length as the input.
            result[i] = (source[i].code xor table[i].code).toChar()
        }

        return String(result)
    }

    private fun buildKeyTable(): CharArray {
        val table = CharArray(32767)
        var accumulator = 3

        for (i in table.indices) {
            // Each entry depends on the previous accumulator and the index, and % 63 keeps every
            // entry between 0 and 62.
            accumulator = (accumulator + (accumulator xor i) + 60) % 63
            table[i] = accumulator.toChar()
        }

        return table
    }
}
