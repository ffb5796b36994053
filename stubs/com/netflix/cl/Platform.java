// Stand-in for the CL library's platform hooks: what the host gives the logger when it starts it
// (its local log output and its handled-exception reporter).
package com.netflix.cl;

public final class Platform {

    private Platform() {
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

    /** The host's platform, handed to Logger.start. */
    public interface PlatformImpl {
    }
}
