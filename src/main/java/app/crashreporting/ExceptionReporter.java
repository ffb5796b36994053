package app.crashreporting;

/**
 * Takes an exception that the SDK handled but wants reported.
 */
public interface ExceptionReporter {
    void logHandledException(Throwable throwable);
}
