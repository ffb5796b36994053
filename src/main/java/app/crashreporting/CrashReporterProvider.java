package app.crashreporting;

import com.netflix.mediaclient.Log;

/**
 * Holds the SDK's one crash reporter. Handled exceptions go to the device log.
 */
public final class CrashReporterProvider {
    private static final ExtendedCrashReporter INSTANCE = new LogCrashReporter();

    private CrashReporterProvider() {
    }

    public static ExtendedCrashReporter getInstance() {
        return INSTANCE;
    }

    static final class LogCrashReporter implements ExtendedCrashReporter, ExceptionReporter {
        @Override
        public void logHandledException(Throwable throwable) {
            Log.logThrowable("CrashReporterProvider", throwable, "handled exception");
        }
    }
}
