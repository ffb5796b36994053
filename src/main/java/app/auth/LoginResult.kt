/*
 * Holds the outcome of one login request and compares, hashes and prints itself by its two values,
 * status and accountData.
 */
package app.auth

import account.AccountData
import com.netflix.mediaclient.android.app.Status

/**
 * Outcome of a login request: its [status] and, on success, the [accountData].
 */
class LoginResult(
    val status: Status,
    /**
     * An [AccountData] containing details of the signed-in user's account.
     */
    val accountData: AccountData?,
) {
    /**
     * Two results are equal when both their status and their accountData are equal, so two
     * failures with equal status and null data compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LoginResult) return false
        if (this.status != other.status) return false
        if (this.accountData != other.accountData) return false
        return true
    }

    override fun hashCode(): Int {
        // For example, with a status hash of 5 and null accountData, the result is 31 * 5 + 0 =
        // 155.
        var result = this.status.hashCode()
        result = 31 * result + (this.accountData?.hashCode() ?: 0)
        return result
    }

    /**
     * Places status and accountData between the companion's prefix and separator and ends with a
     * closing parenthesis.
     */
    override fun toString(): String =
        "${LoginResult.toStringPrefix}${this.status}${LoginResult.toStringSeparator}${this.accountData})"

    companion object {
        internal lateinit var toStringSeparator: String
        private lateinit var nullStatusMessage: String
        private lateinit var toStringPrefix: String

        init {
            initStrings(false)
        }

        /**
         * Initializes/updates strings for obfuscation
         */
        fun initStrings(isLastInit: Boolean) {
            if (isLastInit) {
                initStrings(false)
            }
            toStringSeparator = TokenRepository.decodeString("")
            nullStatusMessage = TokenRepository.decodeString("")
            toStringPrefix = TokenRepository.decodeString("")
        }
    }
}
