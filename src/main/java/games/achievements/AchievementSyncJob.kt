package games.achievements

import com.netflix.games.progression.achievements.uiInfra.api.models.Achievement
import kotlinx.coroutines.delay
import sync.AchievementSyncerProvider

/**
 * Waits for the given delay, then hands the ids of the achievements to the syncer.
 */
internal class AchievementSyncJob (
    private val delayMillis: Long,
    private val achievements: List<Achievement>) {

    suspend fun sync() {
        delay(delayMillis)
        AchievementSyncerProvider.getSyncer().syncAchievements(achievements.map { it.id })
    }
}
