package connection;

import tracking.ForegroundTracker;
import tracking.ListenerRegistry;

/**
 * Told by the connection tracker when the app's DRM sessions may be used (the app came to the
 * foreground) and when not (it left). The tracker names no source.
 */
public abstract class AbstractDrmListener implements ListenerRegistry.Listener {
    @Override
    public final void onForegroundChanged(boolean foreground) {
        if (foreground) {
            onSessionOpened(null);
        } else {
            onSessionClosed(null);
        }
    }

    public abstract void onSessionOpened(ForegroundTracker source);

    public abstract void onSessionClosed(ForegroundTracker source);
}
