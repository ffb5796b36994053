/*
 * Keeps the client's master token with its session keys, plus one user id token per identity, as
 * one JSON string under the "state" key of the "msl_store" preferences. The constructor restores
 * that string. setMasterToken, putUserIdToken and clear save the whole state after every change.
 * All public methods synchronize on the store, and message ids count up from the restored value.
 */
package store;

import android.content.Context;
import android.content.SharedPreferences;

import app.crypto.CryptoContext;
import app.crypto.TokenId;
import app.drm.msl.MslCoreConfig;
import app.msl.entry.StoreEntry;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import tokens.MasterToken;
import tokens.UserIdToken;

/**
 * The client's token store: the master token with its session keys (tokens holds it, or nothing), and
 * for each user identity its user id token. Saved to the app's preferences, so a session outlives a
 * restart; read back when made.
 */
public final class MslStore {
    static final String PREFS = "msl_store";
    static final String KEY = "state";

    private final SharedPreferences prefs;
    /**
     * setMasterToken and restore put at most one token here, and getMasterToken reads index 0.
     */
    public final List<MasterToken> tokens = new ArrayList<>();
    public final HashMap<String, StoreEntry> entriesByIdentity = new HashMap<>();
    private CryptoContext crypto;
    private long messageId;

    public MslStore(MslCoreConfig config) {
        this(config.getContext());
    }

    public MslStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        restore();
    }

    public synchronized MasterToken getMasterToken() {
        // Null when no master token is held.
        return tokens.isEmpty() ? null : tokens.get(0);
    }

    public synchronized CryptoContext getCryptoContext() {
        return crypto;
    }

    /** Holds a new master token and its keys; user id tokens bound to another master token are dropped. */
    public synchronized void setMasterToken(MasterToken token, CryptoContext keys) {
        tokens.clear();
        tokens.add(token);
        crypto = keys;
        // User tokens are pruned after the new keys are set, so the single save below writes a
        // consistent state.
        for (Iterator<StoreEntry> it = entriesByIdentity.values().iterator(); it.hasNext(); ) {
            if (!it.next().userIdToken.isBoundTo(token)) it.remove();
        }
        save();
    }

    public synchronized StoreEntry find(String identity) {
        return entriesByIdentity.get(identity);
    }

    public synchronized void putUserIdToken(String identity, UserIdToken token) {
        entriesByIdentity.put(identity, new StoreEntry(token));
        save();
    }

    public synchronized long nextMessageId() {
        // Pre-increment, so a fresh store's first id is 1. The counter is written only when a
        // later save runs.
        return ++messageId;
    }

    public synchronized void clear() {
        tokens.clear();
        entriesByIdentity.clear();
        crypto = null;
        save();
    }

    public synchronized void save() {
        try {
            JSONObject state = new JSONObject().put("messageid", messageId);
            MasterToken token = getMasterToken();
            // The keys are written only together with a token, so restore sees either all three
            // fields or none of them.
            if (token != null && crypto != null) {
                Base64.Encoder b64 = Base64.getEncoder();
                state.put("mastertoken", token.toJson())
                    .put("encryptionkey", b64.encodeToString(crypto.encryptionKey.getEncoded()))
                    .put("hmackey", b64.encodeToString(crypto.hmacKey.getEncoded()));
            }
            JSONObject users = new JSONObject();
            for (String identity : entriesByIdentity.keySet()) {
                users.put(identity, entriesByIdentity.get(identity).userIdToken.toJson());
            }
            // `users` is written even when empty, because restore reads it with getJSONObject.
            prefs.edit().putString(KEY, state.put("users", users).toString()).apply();
        } catch (JSONException e) {
            // JSON failures surface as an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    private void restore() {
        String saved = prefs.getString(KEY, null);
        // Nothing saved leaves an empty store with message id 0.
        if (saved == null) return;
        try {
            JSONObject state = new JSONObject(saved);
            messageId = state.optLong("messageid");
            if (state.has("mastertoken")) {
                MasterToken token = MasterToken.fromJson(state.getJSONObject("mastertoken"));
                Base64.Decoder b64 = Base64.getDecoder();
                tokens.add(token);
                // The keys come back from Base64 and are tied to the token's serial number.
                crypto = new CryptoContext(b64.decode(state.getString("encryptionkey")),
                    b64.decode(state.getString("hmackey")), new TokenId(token.serialNumber));
            }
            JSONObject users = state.getJSONObject("users");
            for (Iterator<String> it = users.keys(); it.hasNext(); ) {
                String identity = it.next();
                entriesByIdentity.put(identity, new StoreEntry(UserIdToken.fromJson(users.getJSONObject(identity))));
            }
        } catch (JSONException e) {
            // Any missing or malformed field drops the tokens, user entries and keys, and the
            // message id keeps whatever was already read.
            tokens.clear();
            entriesByIdentity.clear();
            crypto = null;
        }
    }
}
