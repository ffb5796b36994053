/*
 * Routes the logging library's local debug and error output to the app's Log class under one tag,
 * which is decoded once when the class loads.
 */
package app.events.upload;

import com.netflix.cl.Platform;
import com.netflix.mediaclient.Log;

class LocalLoggerAdapter implements Platform.LocalLogger {

    final TelemetryPlatform platform;
    static String logTag;

    static {
        initStrings(false);
    }

    public LocalLoggerAdapter(TelemetryPlatform platform) {
        this.platform = platform;
    }

    @Override
    public boolean isDebug() {
        // Debug output is always reported as enabled, so the library never skips its debug calls.
        return true;
    }

    @Override
    public void debug(String s) {
        Log.d(logTag, s);
    }

    @Override
    public void debug(String s, Object... objects) {
        Log.d(logTag, s, objects);
    }

    @Override
    public void error(String s) {
        Log.e(logTag, s);
    }

    @Override
    public void error(String s, Object... objects) {
        // Unlike the debug overload, which passes the arguments to Log.d, the formatted error path
        // goes through Log.errorFormatted.
        Log.errorFormatted(logTag, s, objects);
    }

    /**
     * With test set, a normal pass runs first and the assignment then repeats, so the resulting
     * tag is the same either way.
     */
    public static void initStrings(boolean test) {
        if (test) initStrings(false);
        logTag = ErrorReporterAdapter.decodeString("");
    }
}
