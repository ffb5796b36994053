package app.gamesession

/** Where the game session keeps values the server gave it. */
interface Constants
