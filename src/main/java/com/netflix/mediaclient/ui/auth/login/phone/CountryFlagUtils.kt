/*
 * Builds flag image URLs by putting a country code between a prefix and a suffix that decodeString
 * produces from encoded literals.
 */
package com.netflix.mediaclient.ui.auth.login.phone

object CountryFlagUtils {
    /**
     * Built on the first decodeString call and reused by every later call.
     */
    @JvmField
    var decodeTable: CharArray? = null

    // Decodes an obfuscated string by XOR with a lazily generated key table
    @JvmStatic
    fun decodeString(s: String): String {
        if (decodeTable == null) {
            val table = CharArray(32767)
            var key = 3
            for (index in 0 until 32767) {
                // Each entry depends on the previous key, so the table must be filled in order;
                // the modulo keeps every key between 0 and 62.
                key = (key + (key xor index) + 35) % 63
                table[index] = key.toChar()
            }
            decodeTable = table
        }
        val table = decodeTable!!
        val decoded = CharArray(s.length)
        val encoded = s.toCharArray()
        for (index in s.indices) {
            // The output array starts zeroed, so each character ends up as the input character
            // XORed with the table entry at the same index.
            decoded[index] = (decoded[index].code + (encoded[index].code xor table[index].code)).toChar()
        }
        return String(decoded)
    }

    fun getCountryFlagAssetUrl(countryCode: String): String {
        val flagUrlPrefix = decodeString("")
        // The country code is placed between prefix and suffix as given, without validation or
        // escaping.
        return StringBuilder(flagUrlPrefix).append(countryCode).append(decodeString("")).toString()
    }
}
