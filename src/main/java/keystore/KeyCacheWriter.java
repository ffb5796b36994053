package keystore;

import keys.CryptoConfig;
import keys.MslSessionProvider;

/**
 * Records the id of a device key of a type in the client's settings (the primary key replaces any).
 */
public final class KeyCacheWriter {
    private final CryptoConfig config;

    public KeyCacheWriter(CryptoConfig config, MslSessionProvider provider) {
        this.config = config;
    }

    public void write(String type, String id, boolean primary) {
        if (primary || !config.getKeyIds().containsKey(type)) {
            config.getKeyIds().put(type, id);
        }
    }
}
