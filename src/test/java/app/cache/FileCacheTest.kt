/*
 * Exercises FileCache directly on a temporary folder. Writes go through a single-thread executor
 * because putEntry throws IllegalStateException on the main thread, and reads go through
 * readEntry's callback. The first test writes three entries whose total passes the size limit,
 * then checks that the oldest is evicted and checks the size counter. A second cache then indexes
 * the same folder to show that each entry's group is recovered from disk.
 */
package app.cache

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowStatFs
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class FileCacheTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val worker = Executors.newSingleThreadExecutor()

    /**
     * Returns the name putEntry gives the entry. The bytes run 0, 1, 2… wrapping as Byte, so reads
     * compare exactly, and the 20 ms pause spaces successive writes apart in time.
     */
    private fun put(cache: FileCache, key: String, size: Int, group: String?): String =
        worker.submit<String> { cache.putEntry(key, ByteArray(size) { it.toByte() }, group) }.get()
            .also { Thread.sleep(20) }

    /**
     * Both halves stay null when readEntry never calls back, which is how an evicted entry shows;
     * the helper relies on the callback running before readEntry returns.
     */
    private fun read(cache: FileCache, name: String): Pair<String?, ByteArray?> {
        var result: Pair<String?, ByteArray?> = null to null
        cache.readEntry(name) { _, group, data, _ -> result = group to data }
        return result
    }

    @Test
    fun putReadAndEvictOldestPastTheSizeLimit() {
        val dir = tmp.newFolder("events")
        ShadowStatFs.registerStats(dir, 100_000, 100_000, 100_000)
        val cache = FileCache(dir)
        val oldest = put(cache, "1700000000001", 2_000_000, "profile-a")
        val small = put(cache, "1700000000002", 100, "profile-a")

        val (group, data) = read(cache, small)
        assertEquals("profile-a", group)
        assertArrayEquals(ByteArray(100) { it.toByte() }, data)

        // 2 MB + 100 B + 3.5 MB passes the 5 MB limit: the oldest entry goes, the rest stays.
        val last = put(cache, "1700000000003", 3_500_000, null)
        assertFalse(cache.entries.containsKey(oldest))
        assertNull(read(cache, oldest).second)
        assertEquals(100, read(cache, small).second!!.size)
        assertEquals(3_500_100L, cache.currentSize)

        val reindexed = FileCache(dir)
        // Two files remain, the small entry and the last, because the 2 MB entry was deleted.
        assertEquals(2, reindexed.indexFiles(dir))
        assertEquals("profile-a", (reindexed.entries[small] as CacheEntry).key)
        assertNull((reindexed.entries[last] as CacheEntry).key)
    }

    @Test
    fun refusesToWriteOnTheMainThread() {
        val cache = FileCache(tmp.newFolder("events"))
        assertThrows(IllegalStateException::class.java) { cache.putEntry("1700000000001", ByteArray(1), null) }
        assertTrue(cache.entries.isEmpty())
    }
}
