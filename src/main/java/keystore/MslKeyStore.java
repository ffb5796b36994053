package keystore;

import android.content.Context;

import app.msl.Client;
import encoding.ClientMessageEncoder;
import keys.MslSessionProvider;

/**
 * The key registry of one client, attached to the client context it serves.
 */
public final class MslKeyStore extends ResourceRegistry {
    public final Context context;
    public final ClientMessageEncoder messageEncoder;
    public Client client;

    public MslKeyStore(Context context, MslSessionProvider sessionManager, ClientMessageEncoder messageEncoder) {
        super(sessionManager);
        this.context = context;
        this.messageEncoder = messageEncoder;
    }

    public void attach(Client client) {
        this.client = client;
    }
}
