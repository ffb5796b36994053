/*
 * Declares one interface that combines the basic and the extended crash-reporting APIs.
 */
package app.crashreporting;

import com.netflix.games.performance.crashreporting.CrashReportingApi;
import com.netflix.games.performance.crashreporting.CrashReportingExtendedApi;

/**
 * Any implementation must satisfy both parent interfaces, because this interface adds nothing of
 * its own.
 */
public interface ExtendedCrashReporter extends CrashReportingApi, CrashReportingExtendedApi {
}
