package clock;

import android.os.SystemClock;

/**
 * Time since boot, in milliseconds, as state reports give it.
 */
public final class ElapsedClock {
    private ElapsedClock() {
    }

    public static long now() {
        return SystemClock.elapsedRealtime();
    }
}
