package drm;

/**
 * Told the answer of the provisioning server: its body (null when there was none), or a bad request.
 */
public interface ProvisionCallback {
    void onResponse(byte[] response);

    void onBadRequest();
}
