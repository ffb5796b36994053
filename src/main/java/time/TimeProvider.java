package time;

import android.os.SystemClock;

/**
 * Clock of the pollers: time since boot, in milliseconds.
 */
public class TimeProvider {
    public static TimeProvider clock = new TimeProvider();

    public long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }
}
