package schema

import com.apollographql.apollo3.api.Optional

/** The login credentials: the account's email or phone, its password and the reCAPTCHA token. */
class Credentials(val userLoginId: String, val password: String, val recaptchaToken: Optional<String?>) {
    fun toMap() = mapOf("userLoginId" to userLoginId, "password" to password, "recaptchaToken" to recaptchaToken)
}

/** The client that signs in. */
class LoginOptions(val clientName: Optional<String?>, val clientVersion: Optional<String?>, val clientPlatform: Optional<String?>) {
    fun toMap() = mapOf("clientName" to clientName, "clientVersion" to clientVersion, "clientPlatform" to clientPlatform)
}

class RequestConfig(val key: String) {
    companion object factory {
        fun create(key: String) = RequestConfig(key)
    }
}

/** Why the server refused a login; the first nine concern the device, the rest the account. */
enum class AuthErrorReason(val value: String) {
    DEVICE_BLOCKED("DEVICE_BLOCKED"),
    MISSING_DEVICE_TOKEN("MISSING_DEVICE_TOKEN"),
    AUTH_SERVER_ERROR("AUTH_SERVER_ERROR"),
    INVALID_DEVICE_TOKEN("INVALID_DEVICE_TOKEN"),
    INVALID_DEVICE_STATE("INVALID_DEVICE_STATE"),
    CLOCK_SYNC_ERROR("CLOCK_SYNC_ERROR"),
    INVALID_DEVICE_SECRET("INVALID_DEVICE_SECRET"),
    MISSING_DEVICE_STATE("MISSING_DEVICE_STATE"),
    UNEXPECTED_AUTH_RESPONSE("UNEXPECTED_AUTH_RESPONSE"),
    INCORRECT_PASSWORD("INCORRECT_PASSWORD"),
    ACCOUNT_NOT_FOUND("ACCOUNT_NOT_FOUND"),
    UNKNOWN__("UNKNOWN__");

    companion object {
        fun safeValueOf(value: String?) = entries.firstOrNull { it.value == value } ?: UNKNOWN__
    }
}

/** Login reply: the account signed in. */
class LoginSuccessOperation {
    companion object {
        fun operation() = typeOf("LoginSuccess")
    }
}

/** Login reply: the server refused the credentials or the device. */
class LoginErrorOperation {
    companion object {
        fun operation() = typeOf("LoginError")
    }
}

/** Session check reply: the session is valid. */
class SessionValidOperation {
    companion object {
        fun operation() = typeOf("SessionValid")
    }
}

/** Session check reply: the server refused the session. */
class SessionErrorOperation {
    companion object {
        fun operation() = typeOf("SessionError")
    }
}

class TokenReady {
    companion object {
        val type = typeOf("TokenReady")
    }
}

class TokenFailure {
    companion object {
        val type = typeOf("TokenFailure")
    }
}
