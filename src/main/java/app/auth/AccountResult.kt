/*
 * Pairs the optional account data from a sign-in with the status it ended in, and gives the pair
 * value equality, so two results are equal and hash alike exactly when both fields match.
 */
package app.auth

import com.netflix.mediaclient.android.app.Status
import account.AccountData

class AccountResult(
    val accountData: AccountData?,
    val status: Status,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AccountResult) return false

        if (accountData != other.accountData) return false
        if (status != other.status) return false

        return true
    }

    /**
     * Combines the two field hashes with multiplier 31 and uses 0 for absent account data, so it
     * stays consistent with equals.
     */
    override fun hashCode(): Int {
        var result = accountData?.hashCode() ?: 0
        result = 31 * result + status.hashCode()
        return result
    }

    override fun toString(): String {
        return "${toStringPrefix}${accountData}${fieldSeparator}${status})"
    }

    companion object {
        private var nullStatusMessage: String = ""
        private var fieldSeparator: String = ""
        private var toStringPrefix: String = ""

        /**
         * Runs once, when the companion is first loaded, so the text fields are set before any
         * toString call.
         */
        init {
            initStrings(false)
        }

        /**
         * With true it first runs the false pass and then assigns again, so any call leaves all
         * three fields set from TokenRepository.decodeString.
         */
        @JvmStatic
        fun initStrings(isReflection: Boolean) {
            if (isReflection) initStrings(false)
            nullStatusMessage = TokenRepository.decodeString("")
            fieldSeparator = TokenRepository.decodeString("")
            toStringPrefix = TokenRepository.decodeString("")
        }
    }
}
