package keystore;

import android.content.Context;

import app.msl.Client;
import encoding.CryptoCache;
import keys.MslSessionProvider;

/**
 * The key registry of one client, attached to the client context it serves.
 */
public final class MslKeyStore extends ResourceRegistry {
    public final Context context;
    public final CryptoCache cache;
    public Client client;

    public MslKeyStore(Context context, MslSessionProvider sessionManager, CryptoCache cache) {
        super(sessionManager);
        this.context = context;
        this.cache = cache;
    }

    public void attach(Client client) {
        this.client = client;
    }
}
