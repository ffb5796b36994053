package com.netflix.games.player.access

/** A change of the player who has access to the game: the one before and the one now. */
data class PlayerAccessEvent(
    val previous: CurrentPlayerInfo?,
    val current: CurrentPlayerInfo?,
) {
    data class CurrentPlayerInfo(val playerId: String?)
}
