package com.netflix.games.progression.achievements.uiInfra.api

import com.netflix.games.progression.achievements.uiInfra.api.models.Achievement
import com.netflix.games.progression.achievements.uiInfra.api.models.AchievementCount

/** The current profile's achievements in this game, as the server has them. */
interface AchievementsRepo {
    suspend fun fetchAchievements(): List<Achievement>

    suspend fun fetchAchievementCount(): AchievementCount =
        fetchAchievements().let { list -> AchievementCount(list.count { it.unlocked }, list.size) }
}
