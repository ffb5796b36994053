package com.netflix.games.performance.crashreporting;

/**
 * The SDK's crash-reporting service.
 */
public interface CrashReportingApi {
}
