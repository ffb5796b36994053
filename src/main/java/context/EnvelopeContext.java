package context;

import envelope.Identity;
import keystore.ResourceRegistry;

/**
 * The client as the envelopes see it: its user authentication schemes and its key store.
 */
public interface EnvelopeContext {
    Identity findIdentity(String name);

    void resolveIdentity(Identity identity);

    ResourceRegistry getHandleStore();
}
