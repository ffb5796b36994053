package sync

import app.achievement.data.AchievementSyncer
import com.netflix.games.progression.achievements.uiInfra.api.AchievementsRepo

/** Hands out the achievement syncer that the platform set at its start; it also reads the achievements. */
object AchievementSyncerProvider {
    @Volatile
    private var syncer: AchievementSyncer? = null

    fun setSyncer(syncer: AchievementSyncer) {
        this.syncer = syncer
    }

    fun getSyncer(): AchievementSyncer = checkNotNull(syncer) { "no achievement syncer set" }

    fun provide(): AchievementsRepo = getSyncer() as AchievementsRepo
}
