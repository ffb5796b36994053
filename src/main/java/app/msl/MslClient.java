/*
 * Wraps a payload in a signed message-security envelope, posts it and returns the checked reply.
 * exchange builds the header JSON and chooses the form of the message. With no usable master
 * token, the header goes out base64-encoded with the device's entity auth data. With a token, the
 * header and payload are encrypted and signed with the stored crypto context. readReply then
 * checks the reply for error data, finishes any key exchange, verifies and decrypts, saves new
 * tokens in the inherited store and runs server actions. exchange is synchronized, so message ids
 * and store updates of one exchange never interleave with another on the same client.
 */
package app.msl;

import app.crypto.BaseError;
import app.crypto.CryptoContext;
import app.drm.msl.MslCoreConfig;
import app.drm.msl.MslSessionManager;
import app.drm.widevine.WidevineSetup;
import app.message.Message;
import app.msl.entry.StoreEntry;

import com.netflix.msl.EsnMigrationFailedNoNetworkException;
import com.netflix.msl.MslCryptoException;
import com.netflix.msl.MslErrorException;
import com.netflix.msl.MslException;
import com.netflix.msl.MslKeyExchangeException;

import exchange.KeyExchange;
import keystore.MslKeyStore;
import keystore.ResourceRegistry;
import model.ActionDescriptor;
import overrides.EndpointOverride;
import response.EntityAuthData;
import session.actions.LogoutAction;
import session.actions.ReportStateAction;
import session.actions.ShutdownAction;
import tokens.MasterToken;
import tokens.UserIdToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;

/**
 * The message-security client: sends a payload to the server and returns the verified, decrypted reply.
 * Without a usable master token the message carries the device's identity and a key request; the reply's
 * key response gives the master token and the session keys, which the store keeps. A master token past
 * its renewal window is renewed with the next message; an expired one is not sent. User identities get
 * a user id token, then send it. Server-sent actions in a reply are run.
 */
public final class MslClient extends MslClientBase {
    /**
     * Relative name that exchange passes to buildUrl; it only counts when an endpoint override is
     * set.
     */
    static final String PATH = "msl";

    /**
     * The cast throws ClassCastException if the base class's state is not an MslKeyStore; binding
     * it to the store gives getKeyManager a registry tied to the same token store.
     */
    public MslClient(MslCoreConfig config, MslSessionManager callback) throws EsnMigrationFailedNoNetworkException, MslCryptoException {
        super(config, callback);
        ((MslKeyStore) state).bind(store);
    }

    @Override
    public URL buildUrl(Object source, String name) {
        String endpoint = EndpointOverride.getUrl();
        if (endpoint == null) {
            return ((MslSessionManager) callback).urlBuilder.buildUrl();
        }
        try {
            return new URL(new URL(endpoint), name);
        } catch (MalformedURLException e) {
            // A malformed override is a setup error, so callers get an unchecked
            // IllegalStateException, not MalformedURLException.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A new empty map on each call, so no two callers share one; createKeyMap does the same.
     */
    @Override
    public HashMap createDataMap() {
        return new HashMap();
    }

    @Override
    public EntityAuthData createEntityAuth() {
        return new EntityAuthData(getDeviceId());
    }

    @Override
    public HashMap createKeyMap() {
        return new HashMap();
    }

    /** The device id (ESN) the client authenticates as. */
    public String getDeviceId() {
        // Read afresh on each call from the Widevine DRM info; both casts throw if the config
        // holds other types.
        WidevineSetup setup = (WidevineSetup) ((MslCoreConfig) config).widevineSetup;
        return setup.getDrmInfo().esn;
    }

    public ResourceRegistry getKeyManager() {
        return state;
    }

    /** A request with the payload (none: a message that only sets up the session). */
    public Message createRequest(byte[] payload) {
        return buildMessage(payload, null, null, Boolean.TRUE, true);
    }

    /**
     * beginAttempt waits through sleepBeforeRetry with the attempt number; failAttempt passes the
     * count and error to reportError.
     */
    public void beginAttempt(int attempt) {
        sleepBeforeRetry(attempt);
    }

    public void failAttempt(int attempts, Throwable error) {
        reportError(attempts, error);
    }

    /** Sends the request for the user identity (or none) and returns the reply: its header and payload. */
    public synchronized JSONObject exchange(String identity, Message request) throws MslException, IOException {
        // Read once, so expiry, renewal and the header timestamp all use one instant; the
        // timestamp is in seconds, e.g. 5250 ms becomes 5.
        long now = System.currentTimeMillis();
        MasterToken token = store.getMasterToken();
        CryptoContext keys = store.getCryptoContext();
        // A token that has expired, or has no keys, cannot sign anything: the store is cleared and
        // this message starts over with entity auth and a key request.
        if (token != null && (token.isExpired(now) || keys == null)) {
            store.clear();
            token = null;
            keys = null;
        }
        try {
            // Each message takes the store's next message id; a JSONException from any put is
            // turned into ENCODING_ERROR at the end.
            JSONObject header = new JSONObject().put("messageid", store.nextMessageId()).put("timestamp", now / 1000)
                .put("renewable", true);
            KeyExchange keyExchange = null;
            // A fresh key pair is made for each message that needs one. The same KeyExchange goes
            // to readReply to finish the exchange. A valid, non-renewable token sends no request,
            // so a key response to it is rejected.
            if (token == null || token.isRenewable(now)) {
                keyExchange = new KeyExchange();
                header.put("keyrequestdata", new JSONObject().put("scheme", KeyExchange.SCHEME).put("publickey", keyExchange.publicKey()));
            }
            if (identity != null) {
                // A stored user id token is reused only while it is bound to the token in use and
                // not expired; otherwise the identity goes as user auth data. A null identity
                // sends neither.
                StoreEntry entry = store.find(identity);
                if (entry != null && entry.userIdToken.isBoundTo(token) && !entry.userIdToken.isExpired(now)) {
                    header.put("useridtoken", entry.userIdToken.toJson());
                } else {
                    header.put("userauthdata", new JSONObject().put("scheme", "USER_ID").put("user", identity));
                }
            }
            JSONObject message = new JSONObject();
            byte[] headerData = header.toString().getBytes(StandardCharsets.UTF_8);
            // Without a token the header is only base64-encoded, not encrypted or signed, and no
            // payload is attached: this round only sets up keys.
            if (token == null) {
                message.put("entityauthdata", new JSONObject().put("scheme", mslClient.entityAuth.getScheme()).put("identity", getDeviceId()))
                    .put("headerdata", encode(headerData));
            } else {
                // Encrypt-then-sign: each signature covers the ciphertext, and the payload gets
                // its own signature; with no payload, no payload fields are sent.
                byte[] encrypted = keys.encrypt(headerData);
                message.put("mastertoken", token.toJson()).put("headerdata", encode(encrypted)).put("signature", encode(keys.sign(encrypted)));
                if (request.payload != null) {
                    byte[] payload = keys.encrypt(request.payload);
                    message.put("payload", encode(payload)).put("payloadsignature", encode(keys.sign(payload)));
                }
            }
            byte[] answer = transport.post(buildUrl(this, PATH), message.toString().getBytes(StandardCharsets.UTF_8));
            // Gets the keys as they were before sending (null when there was no token); a key
            // response in the reply replaces them.
            JSONObject reply = readReply(new JSONObject(new String(answer, StandardCharsets.UTF_8)), identity, keyExchange, keys);
            // Reached with no token only after readReply stored a new master token, since without
            // keys it throws. The recursive call, allowed because the monitor is reentrant, then
            // sends the payload encrypted; this setup reply is dropped.
            if (token == null && request.payload != null) {
                return exchange(identity, request);
            }
            return reply;
        } catch (JSONException e) {
            throw new MslException(BaseError.ENCODING_ERROR, e);
        }
    }

    /**
     * Order matters: error data first, then the key response, then header verification and
     * decryption. Only after verification and decryption is the new token stored, so a reply with
     * a bad header signature leaves the store unchanged.
     */
    private JSONObject readReply(JSONObject reply, String identity, KeyExchange keyExchange, CryptoContext keys) throws MslException, JSONException {
        if (reply.has("errordata")) {
            JSONObject error = reply.getJSONObject("errordata");
            BaseError mslError = BaseError.forValue(error.getInt("code"));
            // KEYX_REQUIRED clears the store so the next exchange starts a key exchange; other
            // error codes keep the tokens.
            if (mslError == BaseError.KEYX_REQUIRED) {
                store.clear();
            }
            state.restore();
            throw new MslErrorException(mslError, error.optString("message"));
        }
        MasterToken newToken = null;
        if (reply.has("keyresponsedata")) {
            if (keyExchange == null) throw new MslKeyExchangeException(BaseError.PROVIDE_KEY_RESPONSE_FAILED);
            JSONObject keyResponse = reply.getJSONObject("keyresponsedata");
            newToken = MasterToken.fromJson(keyResponse.getJSONObject("mastertoken"));
            // Session keys come from the server's public key and the new token's serial number.
            keys = keyExchange.complete(keyResponse.getString("publickey"), newToken.serialNumber);
        }
        if (keys == null) throw new MslCryptoException(BaseError.NO_KEY, "no session keys for the reply");
        byte[] headerData = decode(reply.getString("headerdata"));
        // Checked on the still-encrypted header, before any decryption.
        if (!keys.verify(headerData, decode(reply.getString("signature")))) {
            throw new MslCryptoException(BaseError.RESPONSE_SIGNATURE_INVALID, "header");
        }
        JSONObject header = new JSONObject(new String(keys.decrypt(headerData), StandardCharsets.UTF_8));
        if (newToken != null) {
            store.setMasterToken(newToken, keys);
        }
        // A user id token is stored under the identity only when one was given; with a null
        // identity it is ignored.
        if (header.has("useridtoken") && identity != null) {
            store.putUserIdToken(identity, UserIdToken.fromJson(header.getJSONObject("useridtoken")));
        }
        state.restore();
        JSONObject result = new JSONObject().put("header", header);
        if (reply.has("payload")) {
            byte[] payload = decode(reply.getString("payload"));
            // Checked after the tokens are stored and the state restored, so a bad payload
            // signature throws with the new tokens already saved.
            if (!keys.verify(payload, decode(reply.optString("payloadsignature")))) {
                throw new MslCryptoException(BaseError.RESPONSE_SIGNATURE_INVALID, "payload");
            }
            result.put("payload", new JSONObject(new String(keys.decrypt(payload), StandardCharsets.UTF_8)));
        }
        // Actions run in order after the result is built; one that throws aborts the return, and
        // the result is lost.
        JSONArray actions = header.optJSONArray("actions");
        for (int i = 0; actions != null && i < actions.length(); i++) {
            runAction(new ActionDescriptor(actions.getJSONObject(i).getInt("type")));
        }
        return result;
    }

    /** Runs a server-sent action; an action of a type not known here is left alone. */
    void runAction(ActionDescriptor descriptor) {
        // Runs at once on the calling thread, still inside the synchronized exchange; each action
        // gets this client.
        switch (descriptor.getAction()) {
            case LOGOUT:
                new LogoutAction(descriptor, this).execute();
                break;
            case REPORT_STATE:
                new ReportStateAction(descriptor, this).execute();
                break;
            case SHUTDOWN:
                new ShutdownAction(descriptor, this).execute();
                break;
            default:
                break;
        }
    }

    /**
     * Standard base64 alphabet, not the URL-safe one.
     */
    private static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /**
     * Invalid base64 throws IllegalArgumentException, which is not a JSONException, so it leaves
     * exchange unconverted.
     */
    private static byte[] decode(String text) {
        return Base64.getDecoder().decode(text);
    }
}
