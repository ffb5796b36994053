package com.netflix.games.progression.achievements.uiInfra.api.models

/** One achievement of the game. */
data class Achievement(val id: String)
