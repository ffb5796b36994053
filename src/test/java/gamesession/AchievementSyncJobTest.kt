/*
 * Starts the SDK against a Backend with its routes installed, then runs an AchievementSyncJob
 * given 1500 and two achievements. The test reads the backend's synced list twice: it must be
 * empty 500 ms in and must hold both ids in order once the job completes. The job is given no
 * backend, so the SDK is started before it.
 */
package gamesession

import android.app.Activity
import backend.Backend
import backend.installAccounts
import backend.installAchievementSync
import backend.installGameAccess
import backend.installGraphQL
import backend.installMsl
import backend.installTelemetry
import backend.installWidevine
import backend.startSdk
import backend.stopWithPlatform
import backend.syncedAchievements
import com.netflix.games.progression.achievements.uiInfra.api.models.Achievement
import device.DeviceDrm
import games.achievements.AchievementSyncJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The achievements reach the stand-in, through the syncer the started SDK sets, only after the job's delay. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceDrm::class])
class AchievementSyncJobTest {
    /**
     * JUnit builds a new test instance per test, so each test gets its own started backend.
     */
    private val backend = Backend().apply {
        installAccounts(); installMsl(); installWidevine(); installGameAccess(); installTelemetry(); installAchievementSync(); installGraphQL(); start()
    }

    @After
    fun tearDown() = backend.stopWithPlatform()

    @Test
    fun achievementsAreSyncedAfterTheDelay() = runBlocking {
        backend.startSdk(Robolectric.buildActivity(Activity::class.java).setup().get())
        // nothing in the SDK makes the job: the test makes it
        val job = async { AchievementSyncJob(1500, listOf(Achievement("a1"), Achievement("a2"))).sync() }
        delay(500)
        assertEquals(emptyList<String>(), backend.syncedAchievements())
        job.await()
        assertEquals(listOf("a1", "a2"), backend.syncedAchievements())
    }
}
