package types

/** The kind of a server-driven action; values the client does not know read as [UNKNOWN__]. */
enum class ActionType(val value: String) {
    NAVIGATE_TO_APP_STORE("NAVIGATE_TO_APP_STORE"),
    NAVIGATE_TO_ACHIEVEMENTS("NAVIGATE_TO_ACHIEVEMENTS"),
    UNKNOWN__("UNKNOWN__"),
    ;

    companion object {
        fun safeValueOf(rawValue: String): ActionType = entries.find { it.value == rawValue } ?: UNKNOWN__
    }
}
