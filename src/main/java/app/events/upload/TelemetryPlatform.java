/*
 * Holds one local logger and one error reporter for the logging library, each created with a
 * reference back to this platform.
 */
package app.events.upload;

import com.netflix.cl.Platform;

public final class TelemetryPlatform implements Platform.PlatformImpl {

    public final Platform.LocalLogger localLogger = new LocalLoggerAdapter(this);
    public final Platform.ErrorReporter errorReporter = new ErrorReporterAdapter(this);
}
