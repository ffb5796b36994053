package drm;

import com.netflix.mediaclient.android.app.Status;

/**
 * Told how the provisioning check of a DRM session ended.
 */
public interface DrmSessionCallback {
    void onReady();

    void onError(Status status);
}
