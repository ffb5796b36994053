package authresult

/** Why the server refused the gamer access check, as its reply names it. */
enum class CheckErrorCategory {
    RETRY_LATER,
    UNEXPECTED_RESPONSE,
    PLATFORM_ERROR,
    CACHE_ERROR,
    MAX_RECONNECTS,
    FREE_PLAY_LIMIT,
    NOT_ELIGIBLE,
    UNKNOWN;

    companion object {
        fun safeValueOf(value: String?): CheckErrorCategory = entries.firstOrNull { it.name == value } ?: UNKNOWN
    }
}
