package com.netflix.games.discovery.models

import com.netflix.depp.impl.pinot.model.ServerElementEntityData

/** A page of game sections, with the cursor of the sections after it. */
data class GamePage(val sections: List<GameSection>, val nextCursor: String? = null)

/** A titled row of game tiles, with the cursor of the games after it. */
data class GameSection(val id: String, val title: String?, val games: List<ServerElementEntityData>, val nextCursor: String? = null)
