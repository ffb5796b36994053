/*
 * Holds a continuation that restarts SsoTokenRefresher.fetchSsoToken, plus the decodeString helper
 * that the other files call for their log tags, messages and preference keys. decodeString builds
 * a shared key table once, then XORs each input character with the table entry at the same index.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.netflix.mediaclient.service.user

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class StringDecodingContinuation(
    private val owner: SsoTokenRefresher,
    continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {

    @JvmField
    var savedValue: Any? = null

    @JvmField
    var savedResult: Any? = null

    @JvmField
    var stateBits: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        savedResult = result
        // Setting the sign bit of stateBits marks the continuation as resumed before fetchSsoToken
        // runs again with this continuation.
        stateBits = stateBits or Int.MIN_VALUE
        return (suspend { owner.fetchSsoToken() }).startCoroutineUninterceptedOrReturn(this)
    }

    companion object {
        @JvmField
        var xorKeyTable: CharArray? = null

        @JvmStatic
        fun decodeString(encoded: String): String {
            if (xorKeyTable == null) {
                xorKeyTable = CharArray(32767)
                var lastKey = 3
                for (i in 0 until 32767) {
                    // Each entry depends on the previous one, so the table is filled in order; the
                    // sum is positive, so every entry falls between 0 and 62.
                    lastKey = (lastKey + (lastKey xor i) + 9) % 63
                    xorKeyTable!![i] = lastKey.toChar()
                }
            }

            val result = CharArray(encoded.length)
            val chars = encoded.toCharArray()
            // Output character j depends only on input character j and table entry j, so the same
            // input always yields the same output of equal length.
            for (j in encoded.indices) {
                result[j] = (chars[j].code xor xorKeyTable!![j].code).toChar()
            }

            return String(result)
        }
    }
}
