package session;

import app.msl.MslClient;
import app.msl.MslClientBase;

import com.netflix.msl.EsnMigrationFailedException;
import com.netflix.msl.MslCryptoException;

import app.crypto.BaseError;

/**
 * Starts a client's session again (a key exchange under its device id), as after the device id changed.
 */
public final class SessionStarter {
    private final MslClient client;

    private SessionStarter(MslClient client) {
        this.client = client;
    }

    public static SessionStarter forClient(MslClientBase client) {
        return new SessionStarter((MslClient) client);
    }

    public void start() throws EsnMigrationFailedException, MslCryptoException {
        try {
            client.exchange(null, client.createRequest(null));
        } catch (MslCryptoException e) {
            throw e;
        } catch (Exception e) {
            throw new EsnMigrationFailedException(BaseError.KEY_REQUEST_FAILED, e);
        }
    }
}
