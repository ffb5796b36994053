// Stand-in for the CL library's platform hooks: the host app's local log and error reporter,
// handed to the logger when it starts.
package com.netflix.cl;

public final class Platform {

    private Platform() {
    }

    public interface PlatformImpl {
    }

    public interface LocalLogger {
        boolean isDebug();

        void debug(String message);

        void debug(String format, Object... args);

        void error(String message);

        void error(String format, Object... args);
    }

    public interface ErrorReporter {
        void logHandledException(String message);

        void logHandledException(String message, Throwable throwable);
    }
}
