package app.achievement.data

/** Sends the player's achievements to the server. */
interface AchievementSyncer {
    suspend fun syncAchievements(ids: List<String>)
}
