package com.netflix.games.discovery.models

/** A page of game sections, with the cursor of the sections after it. */
data class GamePage(val sections: List<GameSection>, val nextCursor: String? = null)

/** A titled row of games, with the cursor of the games after it. */
data class GameSection(val id: String, val title: String?, val gameIds: List<String>, val nextCursor: String? = null)
