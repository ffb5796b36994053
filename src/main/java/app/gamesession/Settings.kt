package app.gamesession

/** Where the game session keeps its settings. */
interface Settings
