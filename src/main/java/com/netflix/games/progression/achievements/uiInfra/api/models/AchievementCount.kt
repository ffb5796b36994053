package com.netflix.games.progression.achievements.uiInfra.api.models

/** How many of the game's achievements the profile has unlocked. */
data class AchievementCount(val unlockedCount: Int, val totalCount: Int)
