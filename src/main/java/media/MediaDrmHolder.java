package media;

import android.media.MediaDrm;
import android.media.NotProvisionedException;

import java.util.HashMap;

import provision.DrmRequestContext;

/**
 * The device's MediaDrm of one DRM session.
 */
public final class MediaDrmHolder {
    public final MediaDrm mediaDrm;

    public MediaDrmHolder(MediaDrm mediaDrm) {
        this.mediaDrm = mediaDrm;
    }

    public void closeSession(byte[] sessionId) {
        mediaDrm.closeSession(sessionId);
    }

    public DrmRequestContext getProvisionRequest() {
        return new DrmRequestContext(mediaDrm.getProvisionRequest());
    }

    /** An offline key request for the init data in the session. */
    public KeyRequestWrapper getKeyRequest(byte[] sessionId, byte[] initData, HashMap<String, String> parameters) throws NotProvisionedException {
        return new KeyRequestWrapper(mediaDrm.getKeyRequest(sessionId, initData, "", MediaDrm.KEY_TYPE_OFFLINE, parameters));
    }
}
