package gameaccess

/** The answer of the player access check. */
enum class AccessStatus {
    PLAYER_ACCESS_OK,
    PLAYER_ACCESS_DENIED,
    PLAYER_ACCESS_ERROR,
}
