package app.gamesession

/** Told when a game-play session starts. */
fun interface ProfileGuidExtractor {
    fun onGameStarted()
}
