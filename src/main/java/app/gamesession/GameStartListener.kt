package app.gamesession

/** Told when a game-play session starts. */
fun interface GameStartListener {
    fun onGameStarted()
}
