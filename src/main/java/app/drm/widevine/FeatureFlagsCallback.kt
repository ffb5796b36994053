/*
 * Passes each feature-flag store read to a FeatureFlagsHandler; its companion's decodeString
 * builds the tag and message strings used by the classes shown here.
 */
package app.drm.widevine

import com.netflix.nfgsdk.internal.storage.NgpStoreApi

/**
 * Feature flag store read callback that forwards the read blob to a handler.
 */
class FeatureFlagsCallback(
    private val handler: FeatureFlagsHandler,
) : NgpStoreApi.ReadCallback<NgpStoreApi.FeatureFlagsBlob> {
    companion object {
        @JvmField
        var decodeTable: CharArray? = null

        /** Decodes an obfuscated string literal against a generated key table. */
        @JvmStatic
        fun decodeString(encoded: String): String {
            // The table is built once, on the first call, and kept in decodeTable; each entry is a
            // running seed taken modulo 63, so all values lie in 0..62.
            if (decodeTable == null) {
                val table = CharArray(32767)
                var seed = 3
                for (i in 0 until 32767) {
                    seed = (seed + (seed xor i) + 119) % 63
                    table[i] = seed.toChar()
                }
                decodeTable = table
            }
            val result = CharArray(encoded.length)
            val chars = encoded.toCharArray()
            for (i in encoded.indices) {
                // result starts as zero chars, so each output char is the input char XOR the table
                // entry at its index; an input longer than 32767 chars overruns the table and
                // throws.
                result[i] = (result[i].code + (chars[i].code xor decodeTable!![i].code)).toChar()
            }
            return String(result)
        }
    }

    override fun isResponseValid(blob: NgpStoreApi.FeatureFlagsBlob?): Boolean {
        return blob?.flags != null
    }

    override fun onNgpStoreReadDone(blob: NgpStoreApi.FeatureFlagsBlob?) {
        handler.handle(blob)
    }
}
