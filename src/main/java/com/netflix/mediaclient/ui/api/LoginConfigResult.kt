/*
 * Holds a login-configuration query outcome: a status plus response data that may be null. Its
 * toString labels come from the companion's decode, which ProfilesResult also calls, so both
 * classes share one key table.
 */
package com.netflix.mediaclient.ui.api

import com.netflix.mediaclient.android.app.Status
import com.netflix.nfgsdk.internal.graphql.data.NgpLoginConfigurationQuery

data class LoginConfigResult(
    val status: Status,
    val response: NgpLoginConfigurationQuery.Data?,
) {
    override fun toString(): String {
        return "$toStringHeader$status$toStringResponseLabel$response)"
    }

    companion object {
        @JvmField
        var decodeTable: CharArray? = null

        /**
         * Declared after decodeTable, so that field's null initialiser runs first and the table
         * these decode calls build is kept.
         */
        private val toStringResponseLabel: String = decode("")
        private val toStringHeader: String = decode("")

        /**
         * Decodes an encoded string literal by XOR-ing it with a generated key table.
         */
        @JvmStatic
        fun decode(s: String): String {
            if (decodeTable == null) {
                val table = CharArray(32767)
                decodeTable = table
                var key = 3
                for (i in 0 until 32767) {
                    // Keys always stay within 0..62; for i = 0, (3 + 3 + 94) % 63 gives 37 as the
                    // first entry.
                    key = (key + (key xor i) + 94) % 63
                    table[i] = key.toChar()
                }
            }
            val table = decodeTable!!
            val result = CharArray(s.length)
            val chars = s.toCharArray()
            // Each character is XORed with the table entry at its own index, so inputs longer than
            // 32767 characters would index past the table.
            for (i in s.indices) {
                result[i] = (chars[i].code xor table[i].code).toChar()
            }
            return String(result)
        }
    }
}
