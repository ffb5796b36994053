package com.netflix.games.performance.crashreporting;

/**
 * Crash-reporting service that also takes handled exceptions.
 */
public interface CrashReportingExtendedApi {
}
