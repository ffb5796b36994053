package keystore;

import keys.CryptoConfig;
import keys.MslSessionProvider;

/**
 * Reads the id recorded for a device key type, recording the given one when none is.
 */
public final class KeyCacheReader {
    private final CryptoConfig config;

    public KeyCacheReader(CryptoConfig config, MslSessionProvider provider) {
        this.config = config;
    }

    public String read(String type, String id) {
        String known = config.getKeyIds().get(type);
        if (known == null) config.getKeyIds().put(type, id);
        return known != null ? known : id;
    }
}
