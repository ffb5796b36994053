package drm;

import android.media.UnsupportedSchemeException;

import app.drm.widevine.WidevineSetup;
import tracking.ForegroundTracker;

/**
 * The app's one Widevine session: checks provisioning (provisioning the device when needed) and then
 * serves the device-bound crypto of the message-security layer.
 */
public final class DrmProvisioner extends DrmSession {
    public DrmProvisioner(ForegroundTracker tracker, WidevineSetup setup, DrmErrorMapper errorMapper, DrmSessionCallback callback)
        throws UnsupportedSchemeException {
        super(setup, callback, errorMapper, tracker);
    }
}
