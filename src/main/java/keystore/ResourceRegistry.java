package keystore;

import app.crypto.BaseError;
import app.crypto.CryptoContext;
import app.crypto.UserSession;
import app.msl.entry.StoreEntry;

import com.netflix.msl.MslMasterTokenException;

import handle.ResourceHandle;
import keys.MslSessionProvider;
import store.MslStore;
import tokens.MasterToken;
import tokens.UserIdToken;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The client's key registry: for the master token held in its store, the session keys (contexts), the
 * token itself (resources) and resource handles made for it; key requests in flight (pendingKeys,
 * keyRequests); and the current session (currentSession). It mirrors the bound {@link MslStore}: restore()
 * reads it, save() writes it, release() drops the session.
 */
public class ResourceRegistry {
    public final Map<MasterToken, CryptoContext> contexts = new HashMap<>();
    public final Map<MasterToken, Object> resources = new HashMap<>();
    public final Map<MasterToken, ResourceHandle> handles = new HashMap<>();
    public final Set<Object> pendingKeys = new HashSet<>();
    public final Set<Object> keyRequests = new HashSet<>();
    public final MslSessionProvider sessionManager;
    public UserSession currentSession;
    private MslStore store;

    public ResourceRegistry(MslSessionProvider sessionManager) {
        this.sessionManager = sessionManager;
    }

    /** Mirrors the store from now on, and reads it. */
    public synchronized void bind(MslStore store) {
        this.store = store;
        restore();
    }

    public synchronized void restore() {
        contexts.clear();
        resources.clear();
        handles.clear();
        if (store == null) return;
        MasterToken key = store.getMasterToken();
        if (key != null && store.getCryptoContext() != null) {
            contexts.put(key, store.getCryptoContext());
            resources.put(key, key);
        }
    }

    public synchronized void save() {
        if (store != null) store.save();
    }

    /** Ends the session: the master token, its keys and the user tokens are dropped. */
    public synchronized void release() {
        if (store != null) store.clear();
        currentSession = null;
        restore();
    }

    /** Forgets the key requests in flight. */
    public synchronized void flushPending() {
        pendingKeys.clear();
        keyRequests.clear();
    }

    public synchronized MasterToken getMasterToken() {
        return store == null ? null : store.getMasterToken();
    }

    public MasterToken currentKey() {
        return getMasterToken();
    }

    /** The master token as the server reads it back: its JSON form, Base64-encoded. */
    public String encodeKey(MasterToken key) throws MslMasterTokenException {
        if (key == null) throw new MslMasterTokenException(BaseError.NO_KEY, "no master token");
        return java.util.Base64.getEncoder().encodeToString(key.toJson().toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** The user id token held for the identity, if bound to the current master token. */
    public synchronized UserIdToken getUserIdToken(String identity) {
        StoreEntry entry = store == null ? null : store.find(identity);
        return entry != null && entry.userIdToken.isBoundTo(getMasterToken()) ? entry.userIdToken : null;
    }

    public synchronized ResourceHandle findHandle(MasterToken key) throws MslMasterTokenException {
        if (!resources.containsKey(key)) throw new MslMasterTokenException(BaseError.NO_KEY, String.valueOf(key));
        return handles.get(key);
    }
}
