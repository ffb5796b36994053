package u5

import schema.typeOf

/** Why the server refused a sign-in or a gamer profile; the order is the status mapping's. */
enum class ErrorCategory(val rawValue: String) {
    ACCOUNT_NOT_FOUND("ACCOUNT_NOT_FOUND"),
    INCORRECT_PASSWORD("INCORRECT_PASSWORD"),
    PASSWORD_REQUIRED("PASSWORD_REQUIRED"),
    SERVER_ERROR("SERVER_ERROR"),
    MEMBERSHIP_INACTIVE("MEMBERSHIP_INACTIVE"),
    NOT_ELIGIBLE("NOT_ELIGIBLE"),
    THROTTLED("THROTTLED"),
    PROFILE_NOT_FOUND("PROFILE_NOT_FOUND"),
    PROFILE_LOCKED("PROFILE_LOCKED"),
    DEVICE_NOT_ALLOWED("DEVICE_NOT_ALLOWED"),
    GAME_NOT_AVAILABLE("GAME_NOT_AVAILABLE"),
    INVALID_TOKEN("INVALID_TOKEN"),
    BAD_REQUEST("BAD_REQUEST"),
    UPDATE_REQUIRED("UPDATE_REQUIRED"),
    REGION_NOT_SUPPORTED("REGION_NOT_SUPPORTED"),
    UNKNOWN__("UNKNOWN__");

    companion object {
        fun safeValueOf(value: String?) = entries.firstOrNull { it.rawValue == value } ?: UNKNOWN__
    }
}

/** Sign-in reply: the server refused it. */
class SignInErrorType {
    companion object {
        val type = typeOf("SignInError")
    }
}

/** Sign-in reply: the account signed in. */
class SignInSuccessType {
    companion object {
        val type = typeOf("SignInSuccess")
    }
}
