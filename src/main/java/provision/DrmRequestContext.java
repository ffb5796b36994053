package provision;

import android.media.MediaDrm;

/**
 * A provisioning request of the CDM: the bytes to post and the server to post them to.
 */
public final class DrmRequestContext {
    private final byte[] data;
    private final String url;

    public DrmRequestContext(MediaDrm.ProvisionRequest request) {
        this.data = request.getData();
        this.url = request.getDefaultUrl();
    }

    public byte[] getData() {
        return data;
    }

    public String getUrl() {
        return url;
    }
}
