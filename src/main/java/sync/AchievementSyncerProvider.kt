package sync

import app.achievement.data.DeviceIdentity

/** Hands out the achievement syncer that the platform set at its start. */
object AchievementSyncerProvider {
    @Volatile
    private var syncer: DeviceIdentity? = null

    fun setSyncer(syncer: DeviceIdentity) {
        this.syncer = syncer
    }

    fun getSyncer(): DeviceIdentity = checkNotNull(syncer) { "no achievement syncer set" }
}
