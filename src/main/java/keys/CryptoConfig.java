package keys;

import java.util.Map;

/**
 * The message-security settings of a client: here, the ids of the device keys it has seen, by type.
 */
public interface CryptoConfig {
    Map<String, String> getKeyIds();
}
