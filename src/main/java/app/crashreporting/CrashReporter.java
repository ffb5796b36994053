/*
 * Declares a local crash-reporting interface that adds no members to CrashReportingApi.
 */
package app.crashreporting;

import com.netflix.games.performance.crashreporting.CrashReportingApi;

/**
 * Implementations only have to provide the methods CrashReportingApi already declares.
 */
public interface CrashReporter extends CrashReportingApi {
}
