package com.netflix.games.progression.achievements.uiInfra.api.models

/** One achievement of the game, locked or unlocked for the current profile. */
data class Achievement(
    val id: String,
    val title: String? = null,
    val description: String? = null,
    val imageUrl: String? = null,
    val unlocked: Boolean = false,
)
