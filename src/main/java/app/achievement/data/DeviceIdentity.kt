package app.achievement.data

/** Sends the player's achievements to the server. */
interface DeviceIdentity {
    suspend fun syncAchievements(ids: List<String>)
}
