/*
 * Holds the three string identifiers of a gamer session (profile id, access token and player id)
 * as an immutable value with field-by-field equality, hashing and a text form. Its companion fills
 * the text pieces that toString joins around the fields, once, when the class is first used.
 */
package app.auth

class GamerCredentials(
    val gamerProfileId: String,
    val accessToken: String,
    val playerId: String
) {
    /**
     * Two instances are equal only when all three strings match; they are compared in profile,
     * token, player order, and the first mismatch returns false.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GamerCredentials) return false

        if (gamerProfileId != other.gamerProfileId) return false
        if (accessToken != other.accessToken) return false
        if (playerId != other.playerId) return false

        return true
    }

    /**
     * Folds the hashes as ((profile*31)+token)*31+player, wrapping on Int overflow; for
     * ("a","b","c") this gives 97*961 + 98*31 + 99 = 96354, and swapping two fields changes the
     * result.
     */
    override fun hashCode(): Int {
        var result = gamerProfileId.hashCode()
        result = 31 * result + accessToken.hashCode()
        result = 31 * result + playerId.hashCode()
        return result
    }

    override fun toString(): String {
        return "${toStringPrefix}$gamerProfileId${tokenSeparator}$accessToken${playerSeparator}$playerId}"
    }

    companion object {
        private var nullAccessTokenMessage: String = ""
        private var nullGamerProfileIdMessage: String = ""
        private var nullPlayerIdMessage: String = ""
        private var playerSeparator: String = ""
        private var tokenSeparator: String = ""
        private var toStringPrefix: String = ""

        /**
         * Calls initStrings(false) once, on first access to the class, so the separators are set
         * before any toString call.
         */
        init {
            initStrings(false)
        }

        @JvmStatic
        fun initStrings(isReflection: Boolean) {
            if (isReflection) initStrings(false)
            nullAccessTokenMessage = TokenRepository.decodeString("")
            nullGamerProfileIdMessage = TokenRepository.decodeString("")
            nullPlayerIdMessage = TokenRepository.decodeString("")
            playerSeparator = TokenRepository.decodeString("")
            tokenSeparator = TokenRepository.decodeString("")
            toStringPrefix = TokenRepository.decodeString("")
        }
    }
}
