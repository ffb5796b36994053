package app.crypto;

import drm.BaseDrmSession;

/**
 * The device-bound crypto a request may use: the app's DRM session.
 */
public final class CryptoContextHolder {
    public final BaseDrmSession session;

    public CryptoContextHolder(BaseDrmSession session) {
        this.session = session;
    }
}
