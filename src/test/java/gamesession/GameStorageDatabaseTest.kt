/*
 * Builds an in-memory Room GameStorageDatabase for each test and checks two DAOs. A saved slot
 * must replace the earlier one with the same profile and slot id, but not a slot of another
 * profile. updateRetries must change only the row with the given key and return how many rows it
 * changed.
 */
package gamesession

import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import app.stats2.StatsEntry
import com.netflix.nfgsdk.internal.cloudsave.db.GameStorageDatabase
import com.netflix.nfgsdk.internal.cloudsave.db.Slot
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Cloud-save slots and the stats table stored and read back through the hand-written Room DAOs. */
@RunWith(RobolectricTestRunner::class)
class GameStorageDatabaseTest {
    /**
     * Each test instance gets an empty database, and main-thread queries are allowed so the DAOs
     * can be called straight from the test.
     */
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), GameStorageDatabase::class.java)
        .allowMainThreadQueries().build()

    @After
    fun close() = db.close()

    @Test
    fun slotsAreStoredPerProfileAndReplacedBySlotId() {
        val dao = db.slotDao()
        dao.save(Slot("p1", "a", "blob-1", 0, null, "u1", null))
        dao.save(Slot("p1", "b", null, 1, "s1", null, "2026-01-01"))
        // Same slot id "a" as the first row but profile p2, so it is kept apart.
        dao.save(Slot("p2", "a", "other", 0, null, null, null))
        dao.save(Slot("p1", "a", "blob-2", 2, "s2", "u2", "t2"))

        // Sorted by slot id so the check does not depend on the order getSlots returns.
        assertEquals(
            listOf(Slot("p1", "a", "blob-2", 2, "s2", "u2", "t2"), Slot("p1", "b", null, 1, "s1", null, "2026-01-01")),
            dao.getSlots("p1").sortedBy { it.slotId })
        assertEquals(emptyList<Slot>(), dao.getSlots("p3"))
    }

    @Test
    fun statsRetriesUpdateOnlyTheirRow() {
        val dao = db.statsDao()
        dao.insert(StatsEntry("k1", 0, 0L))
        dao.insert(StatsEntry("k2", 0, 0L))

        assertEquals(1, dao.updateRetries(3, 1234L, "k1"))
        assertEquals(0, dao.updateRetries(1, 1L, "missing"))
        assertEquals(StatsEntry("k1", 3, 1234L), dao.get("k1"))
        assertEquals(StatsEntry("k2", 0, 0L), dao.get("k2"))
        assertNull(dao.get("missing"))
    }
}
