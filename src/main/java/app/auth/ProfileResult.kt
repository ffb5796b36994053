/*
 * Result of a profile fetch: a status, the credentials when they were obtained, and an optional
 * message. Two results are equal only when all three fields match.
 */
package app.auth

import com.netflix.mediaclient.android.app.Status

internal class ProfileResult (
    val status: Status,
    val profileInfo: GamerCredentials?,
    val message: String? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProfileResult) return false
        if (status != other.status) return false
        if (profileInfo != other.profileInfo) return false
        if (message != other.message) return false
        return true
    }

    override fun hashCode(): Int {
        var result = status.hashCode()
        result = 31 * result + (profileInfo?.hashCode() ?: 0)
        result = 31 * result + (message?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // Built in this order: prefix, status, separator, profileInfo, suffix, message and a
        // closing parenthesis, using the strings held in the companion.
        return StringBuilder(toStringPrefix)
            .append(status)
            .append(toStringSeparator)
            .append(profileInfo)
            .append(toStringSuffix)
            .append(message)
            .append(')')
            .toString()
    }

    companion object {
        // Decoded once when the class is loaded.
        private lateinit var toStringSeparator: String
        private lateinit var toStringPrefix: String
        private lateinit var nullCheckMessage: String
        private lateinit var toStringSuffix: String

        init {
            initStrings(false)
        }

        @JvmStatic
        fun initStrings(showDebugging: Boolean) {
            if (showDebugging) initStrings(false)
            toStringSeparator = TokenRepository.decodeString("")
            toStringPrefix = TokenRepository.decodeString("")
            nullCheckMessage = TokenRepository.decodeString("")
            toStringSuffix = TokenRepository.decodeString("")
        }
    }
}
