package polling.checks

import android.os.Looper
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CheckRunnerTest {
    private class Poller : CheckRunner() {
        var count = 0
        override fun setRunning(running: Boolean) = this.running.set(running)
        override fun currentCount() = count
    }

    @Test
    fun startsOnlyOnceStartedAndNotRunning() {
        val poller = Poller()
        assertFalse(poller.tryStart())

        poller.setStarted()
        assertTrue(poller.tryStart())
        assertTrue(poller.isRunning)
        assertFalse(poller.canStart())
    }

    @Test
    fun startsWhenAnyConditionIsMet() {
        val poller = Poller().apply { setStarted() }
        poller.addCondition(GatedCheck({ null }, NullObserver()))
        poller.addCondition(LimitCheck(poller, 3))
        poller.addCondition(ElapsedCheck(poller, 60_000))
        assertFalse(poller.canStart())

        poller.count = 3
        assertTrue(poller.canStart())

        poller.count = 0
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(poller.tryStart())
    }
}
