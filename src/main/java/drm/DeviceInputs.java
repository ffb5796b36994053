package drm;

import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;

import com.netflix.mediaclient.service.deviceauth.esn.WidevineNotSupportedException;
import com.netflix.mediaclient.service.deviceauth.esn.WidevinePluginBadStateException;
import com.netflix.mediaclient.util.DrmConstants;

/**
 * What the device's Widevine CDM tells about the device: its system id and its unique device key, read
 * once when made (null when the CDM could not be read); checkSupport() says whether Widevine is usable.
 */
public final class DeviceInputs {
    public final String systemId;
    public final byte[] deviceKey;

    public DeviceInputs() {
        String id = null;
        byte[] key = null;
        MediaDrm drm = null;
        try {
            drm = new MediaDrm(DrmConstants.schemeUuid);
            id = drm.getPropertyString("systemId");
            key = drm.getPropertyByteArray("deviceUniqueId");
        } catch (Throwable error) {
            id = null;
            key = null;
        } finally {
            if (drm != null) drm.close();
        }
        this.systemId = id;
        this.deviceKey = key;
    }

    public void checkSupport() throws UnsupportedSchemeException, WidevineNotSupportedException, WidevinePluginBadStateException {
        if (!MediaDrm.isCryptoSchemeSupported(DrmConstants.schemeUuid)) {
            throw new WidevineNotSupportedException();
        }
        MediaDrm drm = new MediaDrm(DrmConstants.schemeUuid);
        try {
            String id = drm.getPropertyString("systemId");
            if (id == null || id.isEmpty()) {
                throw new WidevinePluginBadStateException();
            }
        } finally {
            drm.close();
        }
    }
}
