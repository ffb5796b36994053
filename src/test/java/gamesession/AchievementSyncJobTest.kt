package gamesession

import achievements.AchievementClient
import app.achievement.data.GraphQLAchievementRepository
import backend.Backend
import backend.installAchievementSync
import backend.installGraphQL
import backend.syncedAchievements
import com.netflix.games.progression.achievements.uiInfra.api.models.Achievement
import games.achievements.AchievementSyncJob
import graphql.SupportConstants
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import net.norvivia.NetworkClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sync.AchievementSyncerProvider
import transport.DeviceIdentity
import transport.StringDecryptor

/** J38: the achievements reach the stand-in only after the job's delay. */
@RunWith(RobolectricTestRunner::class)
class AchievementSyncJobTest {
    private val backend = Backend().apply { installAchievementSync(); installGraphQL() }.start()

    @After
    fun stop() = backend.stop()

    @Test
    fun achievementsAreSyncedAfterTheDelay() = runBlocking {
        AchievementSyncerProvider.setSyncer(GraphQLAchievementRepository(AchievementClient()).apply {
            graphQlRepository = SupportConstants(
                DeviceIdentity(StringDecryptor(backend.url("/graphql"), NetworkClient(RuntimeEnvironment.getApplication()))), null)
        })
        val job = async { AchievementSyncJob(1500, listOf(Achievement("a1"), Achievement("a2"))).sync() }
        delay(500)
        assertEquals(emptyList<String>(), backend.syncedAchievements())
        job.await()
        assertEquals(listOf("a1", "a2"), backend.syncedAchievements())
    }
}
