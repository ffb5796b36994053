package media;

import android.media.MediaDrm;

/**
 * A key request of the CDM: the bytes for the license server and where to send them.
 */
public final class KeyRequestWrapper {
    public final byte[] data;
    public final String url;

    public KeyRequestWrapper(MediaDrm.KeyRequest request) {
        this.data = request.getData();
        this.url = request.getDefaultUrl();
    }
}
