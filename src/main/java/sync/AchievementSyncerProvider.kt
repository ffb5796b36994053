package sync

import app.achievement.data.DeviceIdentity
import com.netflix.games.progression.achievements.uiInfra.api.AchievementsRepo

/** Hands out the achievement syncer that the platform set at its start; it also reads the achievements. */
object AchievementSyncerProvider {
    @Volatile
    private var syncer: DeviceIdentity? = null

    fun setSyncer(syncer: DeviceIdentity) {
        this.syncer = syncer
    }

    fun getSyncer(): DeviceIdentity = checkNotNull(syncer) { "no achievement syncer set" }

    fun provide(): AchievementsRepo = getSyncer() as AchievementsRepo
}
