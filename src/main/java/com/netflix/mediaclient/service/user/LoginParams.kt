/*
 * Holds the credentials and context of one login request: username, password, optional PIN, OTP,
 * session, locale and config, plus four optional client fields that default to null. Equality and
 * hashing are written by hand over all thirteen fields. toString prints only the first nine, using
 * label strings that the companion fills in when it is first loaded.
 */
package com.netflix.mediaclient.service.user

class LoginParams(
    val username: String,
    val password: String,
    val pin: String?,
    val otp: String?,
    val rememberMe: Boolean,
    val retryCount: Int,
    val sessionId: String?,
    val locale: String?,
    val config: LoginConfig?,
    val token: String? = null,
    val clientName: String? = null,
    val clientVersion: String? = null,
    val clientPlatform: String? = null,
) {

    /**
     * Compares fields in declaration order and returns false at the first mismatch.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LoginParams) return false

        if (username != other.username) return false
        if (password != other.password) return false
        if (pin != other.pin) return false
        if (otp != other.otp) return false
        if (rememberMe != other.rememberMe) return false
        if (retryCount != other.retryCount) return false
        if (sessionId != other.sessionId) return false
        if (locale != other.locale) return false
        // Config is compared by reference, so two distinct LoginConfig objects that are equal by
        // equals still make the params unequal. Identical references always share a hashCode, so
        // this stays consistent with hashCode.
        if (config !== other.config) return false
        if (token != other.token) return false
        if (clientName != other.clientName) return false
        if (clientVersion != other.clientVersion) return false
        if (clientPlatform != other.clientPlatform) return false

        return true
    }

    /**
     * Folds each field into the result as result = 31 * result + fieldHash, with overflow wrapping
     * silently. Null fields contribute 0. For example, username hash 1 and password hash 2 give 31
     * * 1 + 2 = 33 after the second step.
     */
    override fun hashCode(): Int {
        var result = username.hashCode()
        result = 31 * result + password.hashCode()
        result = 31 * result + (pin?.hashCode() ?: 0)
        result = 31 * result + (otp?.hashCode() ?: 0)
        // On the JVM this gives 1231 for true and 1237 for false.
        result = 31 * result + rememberMe.hashCode()
        // An Int is its own hash, so the count is added directly.
        result = 31 * result + retryCount
        result = 31 * result + (sessionId?.hashCode() ?: 0)
        result = 31 * result + (locale?.hashCode() ?: 0)
        result = 31 * result + (config?.hashCode() ?: 0)
        result = 31 * result + (token?.hashCode() ?: 0)
        result = 31 * result + (clientName?.hashCode() ?: 0)
        result = 31 * result + (clientVersion?.hashCode() ?: 0)
        result = 31 * result + (clientPlatform?.hashCode() ?: 0)
        return result
    }

    /**
     * Writes headerText, then each value followed by its label from the companion, and closes with
     * ')'. Token, clientName, clientVersion and clientPlatform are not printed.
     */
    override fun toString(): String {
        return StringBuilder().apply {
            append(headerText)
            append(username)
            append(usernameLabel)
            append(password)
            append(passwordLabel)
            // A null pin, otp, sessionId or locale is appended as the text "null".
            append(pin)
            append(pinLabel)
            append(otp)
            append(otpLabel)
            append(rememberMe)
            append(rememberLabel)
            append(retryCount)
            append(retryLabel)
            append(sessionId)
            append(sessionLabel)
            append(locale)
            append(localeLabel)
            // Appends the result of config's toString, or "null" when config is absent.
            append(config)
            append(')')
        }.toString()
    }

    /**
     * Label and message strings live here and are assigned only by initStrings.
     */
    companion object {
        internal lateinit var headerText: String;
        internal lateinit var usernameLabel: String;
        internal lateinit var passwordLabel: String;
        internal lateinit var pinLabel: String;
        internal lateinit var otpLabel: String;
        internal lateinit var rememberLabel: String;
        internal lateinit var retryLabel: String;
        internal lateinit var sessionLabel: String;
        internal lateinit var localeLabel: String;
        internal lateinit var usernameCheckMessage: String;
        internal lateinit var passwordCheckMessage: String;

        // Decodes the obfuscated string constants.
        @JvmStatic
        fun initStrings(twice: Boolean) {
            // True makes one recursive pass with false first, so every assignment below runs
            // twice.
            if (twice) {
                initStrings(false)
            }
            // Fields are assigned in a different order from their declarations. All eleven are set
            // on each pass.
            headerText = StringDecodingContinuation.decodeString("")
            otpLabel = StringDecodingContinuation.decodeString("")
            usernameCheckMessage = StringDecodingContinuation.decodeString("")
            usernameLabel = StringDecodingContinuation.decodeString("")
            sessionLabel = StringDecodingContinuation.decodeString("")
            localeLabel = StringDecodingContinuation.decodeString("")
            passwordLabel = StringDecodingContinuation.decodeString("")
            rememberLabel = StringDecodingContinuation.decodeString("")
            passwordCheckMessage = StringDecodingContinuation.decodeString("")
            retryLabel = StringDecodingContinuation.decodeString("")
            pinLabel = StringDecodingContinuation.decodeString("")
        }

        /**
         * Fills every field the first time the companion is touched, for example by the first
         * toString call, so no lateinit read fails.
         */
        init {
            initStrings(false)
        }
    }
}
