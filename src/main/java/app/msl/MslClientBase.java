/*
 * Base class that builds and drives a message client over a crypto key store. The constructor
 * wires the store, encoder, transport, key-cache reader and writer, and the registry, then builds
 * the client. It then syncs key states into the caches and attempts an ESN migration. The mutable
 * `state` registry is shared by signing, reset, migration and setState; setState swaps it and
 * rebuilds `mslClient`. Subclasses supply the entity auth, the route map, the interceptor map and
 * URL building. Message texts and keys live in static strings filled when the class loads.
 */
package app.msl;

import android.content.Context;
import android.os.Looper;

import com.netflix.mediaclient.util.ContextPrefs;
import com.netflix.mediaclient.util.NetworkChecker;
import com.netflix.mediaclient.util.UuidHolder;
import com.netflix.msl.EsnMigrationFailedException;
import com.netflix.msl.EsnMigrationFailedNoNetworkException;
import com.netflix.msl.MslCryptoException;
import com.netflix.msl.MslEntityAuthException;
import com.netflix.msl.WidevineContextException;
import com.netflix.msl.client.error.KeyRequestFailedException;
import com.netflix.msl.client.error.SignFailedException;

import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import app.crypto.BaseError;
import app.crypto.CryptoContext;
import app.crypto.CryptoContextHolder;
import app.crypto.UserSession;
import app.crypto.TokenId;
import app.drm.msl.MslCoreConfig;
import app.drm.msl.MslSessionManager;
import app.drm.widevine.WidevineSetup;
import app.message.Message;
import app.message.MessageBuilder;
import app.message.MessageSerializer;
import app.message.RequestHelper;
import app.platform.AgentBase;
import response.EntityAuthData;
import codec.DefaultEncoder;
import codec.EncoderRegistry;
import drm.BaseDrmSession;
import drm.DrmProvisioning;
import encoding.ClientMessageEncoder;
import encoding.EncodingFormat;
import encoding.MessageEncoder;
import envelope.AbstractEnvelopeBuilder;
import envelope.KeyRequestEnvelopeBuilder;
import json.WritableJsonObject;
import keys.CryptoConfig;
import keys.KeyState;
import keys.KeyStates;
import keys.KeyType;
import keys.MslSessionProvider;
import keystore.KeyCacheReader;
import keystore.KeyCacheWriter;
import keystore.MslKeyStore;
import keystore.ResourceRegistry;
import session.SessionStarter;
import store.MslStore;
import tokens.MasterToken;
import tokens.UserIdToken;
import tracking.MslCallTracker;
import transport.MslTransport;
import transport.TransportConfig;

/**
 * Acts as its own signer: buildMessage passes `this` to the message builder, which gives sign()
 * the current master token's crypto context.
 */
public abstract class MslClientBase implements MslEventListener, MessageClient {
    public final MslSessionProvider callback;
    public final CryptoConfig config;
    public final ClientMessageEncoder messageEncoder;
    /**
     * Set to an MslKeyStore in the constructor and replaced by setState. Most other methods read
     * it directly, so whatever is current at call time is used.
     */
    public ResourceRegistry state;
    public final Context context;
    public final MslStore store;
    public final MslTransport transport;
    public final MessageSerializer serializer;
    public final KeyCacheReader keyIdReader;
    public final KeyCacheWriter keyIdWriter;
    public final EncodingFormat encodingFormat;
    /**
     * Rebuilt on every setState, so callers should not keep an old reference across a registry
     * swap.
     */
    public Client mslClient;
    public final AtomicBoolean initialized;

    static {
        // Runs once at class load, so every static message and key field is assigned before any
        // constructor or method reads it.
        initFields(false);
    }

    /**
     * Order matters here. The default encoder is registered before buildHeaders can cast it, and
     * the client is built before syncKeyRequests attaches it to the store. Migration runs last,
     * once keys are synced. Abstract factory methods are called during this constructor, before
     * any subclass field initializers have run.
     */
    public MslClientBase(MslCoreConfig config, MslSessionManager callback) throws EsnMigrationFailedNoNetworkException, MslCryptoException {
        this.initialized = new AtomicBoolean(false);

        this.config = config;
        this.context = config.getContext();
        this.callback = callback;
        this.store = createStore(config);

        // Set the encoder class
        EncoderRegistry.setEncoder(new DefaultEncoder());

        this.messageEncoder = new ClientMessageEncoder();
        this.transport = new MslTransport(new TransportConfig(), new RequestHelper());

        // Runs after the store is created and before the key caches, registry and tracker read
        // from the config.
        config.prepare();

        this.keyIdReader = new KeyCacheReader(this.getConfig(), this.getCallback());
        this.keyIdWriter = new KeyCacheWriter(this.getConfig(), this.getCallback());
        this.serializer = new MessageSerializer(this.messageEncoder);
        this.state = new MslKeyStore(this.context, callback, this.messageEncoder);
        this.encodingFormat = MslCallTracker.create(config);

        // StartEncodingFormats marks this first build; setState rebuilds with
        // MigratedEncodingFormats instead.
        this.mslClient = buildClient(createEntityAuth(), state,
            createDataMap(), createKeyMap(),
            messageEncoder, new StartEncodingFormats(this));
        // Throws IllegalArgumentException when the config has neither a primary nor a secondary
        // key state, which aborts construction.
        syncKeyRequests();
        // May throw EsnMigrationFailedNoNetworkException out of the constructor when migration
        // fails while offline.
        migrateEsn();
    }

    /**
     * The url map becomes the client's routes and the token map its interceptors. Both are passed
     * through as given.
     */
    public static Client buildClient(EntityAuthData entityAuth,
        ResourceRegistry keyStore,
        Map urlMap,
        Map tokenMap,
        MessageEncoder messageEncoder,
        HashSet encodingFormats) {

        return new ClientBuilder()
            .setEntityAuth(entityAuth)
            .setKeyStore(keyStore)
            .addRoutes(urlMap)
            .addInterceptors(tokenMap)
            .setMessageEncoder(messageEncoder)
            .setEncodingFormats(encodingFormats)
            .build();
    }

    /**
     * WritableJsonObject.put takes the value first and the key second. The header always carries
     * two empty objects and the integer 1 under the type key.
     */
    public final WritableJsonObject buildHeaders(byte[] data) {
        WritableJsonObject headers = new WritableJsonObject();
        headers.put(new WritableJsonObject(), typeHeaderName);
        headers.put(new WritableJsonObject(), versionKey);
        headers.put(new Integer(1), typeKey);

        // With null data the encoded data section is left out, so only the three fixed entries are
        // returned.
        if (data != null) {
            WritableJsonObject dataHeaders = new WritableJsonObject();
            // The cast relies on the constructor having registered a DefaultEncoder. Registering
            // another encoder type would make this fail.
            DefaultEncoder encoder = (DefaultEncoder) EncoderRegistry.encoder;
            String encoded = encoder.encode(data);

            dataHeaders.put(encoded, keyDataHeader);
            headers.put(dataHeaders, dataHeaderKey);
        }

        return headers;
    }

    public final Message buildMessage(byte[] data,
        String sessionId, AbstractEnvelopeBuilder builder, Boolean isRequest, boolean isSsl) {

        // Key-request envelopes are always encrypted, and otherwise isSsl decides. A plain builder
        // with isSsl false gives false, while a KeyRequestEnvelopeBuilder with isSsl false gives
        // true.
        boolean encrypted = (builder instanceof KeyRequestEnvelopeBuilder) ? true : isSsl;

        String.format(Locale.US, logFormat,
            encrypted, isSsl,
            (builder instanceof KeyRequestEnvelopeBuilder),
            sessionId);

        // isRequest is what drives compression, and the sessionId and payload are passed through
        // unchanged.
        final MessageBuilder b = new MessageBuilder()
            .setEnvelope(builder)
            .setSigner(this)
            .setPayload(data)
            .setSessionId(sessionId)
            .setCompressed(isRequest)
            .setSerializer(serializer)
            .setEncrypted(encrypted)
            .setTrusted(Boolean.FALSE)
            .setEnabled(Boolean.TRUE)
            .setFlagged(Boolean.TRUE)
            .setStore(store)
            .setClosed(Boolean.TRUE);

        return b.setPriority(60000).build();
    }

    public abstract URL buildUrl(Object source, String name);

    /**
     * Releases and flushes the registry, then empties its pending keys, key requests and handles
     * and saves the result.
     */
    public final void reset() {
        state.release();
        state.flushPending();

        // The field is read once into a local, so the lock and all the clearing act on the same
        // registry even if setState replaces the field meanwhile.
        ResourceRegistry registry = state;
        synchronized (registry) {
            registry.pendingKeys.clear();
            registry.keyRequests.clear();
            registry.handles.clear();
            registry.save();
        }
    }

    /**
     * Attempt 0 returns at once. Any later attempt waits a fixed 1000 ms whatever its number, so
     * attempts 1 and 5 wait the same.
     */
    public final void sleepBeforeRetry(int attempt) {
        if (attempt > 0) {
            // The sleep is refused on the main looper, so the UI thread is never blocked by a
            // retry.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new IllegalStateException(mainThreadMessage);
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the method returns early rather than
                // finishing the wait.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Reports only while the device is online; offline errors are dropped silently.
     */
    public final void reportError(int errorCode, Throwable t) {
        Context ctx = ((AgentBase) ((MslSessionManager) callback).urlBuilder.settings).context;
        if (!NetworkChecker.isConnected(ctx))
            return;

        // The current key state's status name goes into the report alongside the numeric error
        // code.
        KeyState state = ((MslCoreConfig) config).keyStateSource.getKeyStates().current;
        ((MslCoreConfig) config).keyStateSource.getKeyStates();

        // Holds three entries: the session tag, the key status name and the error code as a
        // decimal string, so code 42 becomes "42".
        Map extras = new HashMap();
        extras.put(errorTagKey, sessionTag);
        extras.put(errorCodeKey, state.status.name());
        extras.put(errorCodeValueKey, String.valueOf(errorCode));

        ((MslSessionManager) callback).reportException(errorEvent, t, extras);
    }

    /**
     * Swaps in the new registry and rebuilds the client. Keys are not re-synced and no migration
     * runs, unlike in the constructor.
     */
    public final void setState(ResourceRegistry registry) throws MslCryptoException {
        state = registry;
        mslClient = buildClient(createEntityAuth(), state,
            createDataMap(), createKeyMap(),
            messageEncoder, new MigratedEncodingFormats(this));
    }

    /**
     * The shared provisioning instance is read under the class lock, and the holder is then
     * fetched outside the lock.
     */
    public final CryptoContextHolder getCryptoSettings() {
        BaseDrmSession drmSession = null;
        synchronized (DrmProvisioning.class) {
            drmSession = DrmProvisioning.instance;
        }

        return drmSession.getCryptoContextHolder();
    }

    /**
     * Signs with the crypto context mapped to the registry's current master token.
     */
    public final byte[] sign(byte[] data) throws MslCryptoException {
        ResourceRegistry registry = state;
        CryptoContext ctx = registry.contexts.get(registry.getMasterToken());
        TokenId tokenId = ctx.tokenId;

        // The NO_KEY error is thrown before the try block, so it reaches callers as
        // MslCryptoException and is not wrapped.
        if (tokenId == null) {
            throw new MslCryptoException(BaseError.NO_KEY, noKeyMessage);
        }

        try {
            // The signer throws this checked exception without declaring it
            if (false) {
                throw (SignFailedException) null;
            }
            return ctx.signer.sign(ctx.session, tokenId, data);
        } catch (SignFailedException e) {
            // The underlying cause is preferred when there is one, so callers see the signer's
            // real failure rather than its wrapper.
            throw new WidevineContextException(cryptoErrorMessage,
                (e.getCause() != null) ? e.getCause() : e);
        } catch (Throwable t) {
            // Any other failure from the signer is also wrapped, so callers only have to handle
            // this one exception type.
            throw new WidevineContextException(cryptoErrorMessage, t);
        }
    }

    public final CryptoConfig getConfig() {
        return config;
    }

    public static MslStore createStore(MslCoreConfig config) {
        return new MslStore(config);
    }

    /**
     * Supplies the route map handed to buildClient. It is called from the constructor and again
     * from setState.
     */
    public abstract HashMap createDataMap();

    /**
     * Supplies the entity authentication for every client build and may throw MslCryptoException.
     */
    public abstract EntityAuthData createEntityAuth() throws MslCryptoException;

    /**
     * Supplies the interceptor map handed to buildClient.
     */
    public abstract HashMap createKeyMap();

    public final MslSessionProvider getCallback() {
        return callback;
    }

    /**
     * Does nothing unless the DRM setup reports its last DRM as ready.
     */
    public final void migrateEsn() throws EsnMigrationFailedNoNetworkException {
        if (((WidevineSetup) ((MslCoreConfig) config).widevineSetup).lastDrmReady) {
            try {
                // These checked exceptions are thrown without being declared
                if (false) {
                    throw (MslEntityAuthException) null;
                }
                if (false) {
                    throw (KeyRequestFailedException) null;
                }
                // The registry is restored before the session starts, so the starter works with
                // the persisted tokens.
                state.restore();

                SessionStarter.forClient(this).start();

                MslSessionManager session = (MslSessionManager) state.sessionManager;

                // A stored identity is only restored as the current session when both its master
                // token and its user-id token exist in the registry.
                String identity = ContextPrefs.getString(session.context, prefsKey, null);

                if (!MslCallTracker.isEmpty(identity)) {
                    MasterToken masterToken = state.getMasterToken();
                    UserIdToken userIdToken = state.getUserIdToken(identity);
                    if (masterToken != null && userIdToken != null) {
                        state.currentSession = new UserSession(identity, masterToken, userIdToken);
                    }
                }

                ((MslSessionManager) callback).reportException(migrationEvent, null, null);
            } catch (EsnMigrationFailedException|MslEntityAuthException|MslCryptoException|KeyRequestFailedException e) {
                Context ctx = ((AgentBase) ((MslSessionManager) callback).urlBuilder.settings).context;
                // When offline, the device ESN is saved to preferences and a failure event is
                // reported. The no-network exception then propagates to the caller.
                if (!NetworkChecker.isConnected(ctx)) {
                    String esn = ((WidevineSetup) ((MslCoreConfig) config).widevineSetup).getDrmInfo().esn;
                    Context prefsContext = ((MslSessionManager) callback).context;
                    UUID uuid = UuidHolder.uuid;
                    ContextPrefs.putString(prefsContext, esnStorageKey, esn);

                    ((MslSessionManager) callback).reportException(migrationFailedEvent, null, null);
                    throw new EsnMigrationFailedNoNetworkException();
                }

                // When online, the registry is cleared by reset() and a retry is reported instead
                // of throwing, so construction continues.
                reset();
                ((MslSessionManager) callback).reportException(retryMessage, null, null);
            }
        }
    }
    /**
     * Pushes the configured key states into the key caches, then attaches the client to the key
     * store.
     */
    public final void syncKeyRequests() {
        KeyStates keyStates = ((MslCoreConfig) config).keyStateSource.getKeyStates();

        KeyState primaryKey = keyStates.getKeyState(KeyType.PRIMARY);
        if (primaryKey != null) {
            primaryKey.type.name();
            // Primary key ids are written under the writer's lock, while secondary ids are only
            // read through the reader.
            synchronized (keyIdWriter) {
                keyIdWriter.write(primaryKey.type.name(), primaryKey.id, true);
            }
        }

        KeyState secondaryKey = keyStates.getKeyState(KeyType.SECONDARY);
        if (secondaryKey != null) {
            secondaryKey.type.name();
            keyIdReader.read(secondaryKey.type.name(), secondaryKey.id);
        }

        // One key is enough; with only a secondary key, it is read and the client is still
        // attached. The cast relies on state being an MslKeyStore, as the constructor sets it.
        if (primaryKey != null || secondaryKey != null) {
            ((MslKeyStore) state).attach(mslClient);
        } else {
            throw new IllegalArgumentException(noKeysError);
        }
    }

    /**
     * Assigns every static message and key string. Passing true runs the false pass first and then
     * assigns again, so both paths end with the same values.
     */
    public static void initFields(boolean clear) {
        if (clear) {
            initFields(false);
        }

        prefsKey = ClientBuilder.decrypt("");
        sessionTag = ClientBuilder.decrypt("");
        errorCodeValueKey = ClientBuilder.decrypt("");
        mainThreadMessage = ClientBuilder.decrypt("");
        migrationFailedEvent = ClientBuilder.decrypt("");
        esnStorageKey = ClientBuilder.decrypt("");
        noKeysError = ClientBuilder.decrypt("");
        dataHeaderKey = ClientBuilder.decrypt("");
        errorCodeKey = ClientBuilder.decrypt("");
        errorEvent = ClientBuilder.decrypt("");
        keyDataHeader = ClientBuilder.decrypt("");
        errorTagKey = ClientBuilder.decrypt("");
        typeHeaderName = ClientBuilder.decrypt("");
        noKeyMessage = ClientBuilder.decrypt("");
        typeKey = ClientBuilder.decrypt("");
        retryMessage = ClientBuilder.decrypt("");
        cryptoErrorMessage = ClientBuilder.decrypt("");
        migrationEvent = ClientBuilder.decrypt("");
        versionKey = ClientBuilder.decrypt("");
        logFormat = ClientBuilder.decrypt("");
    }

    static String prefsKey;
    static String retryMessage;
    static String esnStorageKey;
    static String keyDataHeader;
    static String errorTagKey;
    static String migrationEvent;
    static String logFormat;
    static String errorEvent;
    static String sessionTag;
    static String noKeysError;
    static String cryptoErrorMessage;
    static String migrationFailedEvent;
    static String versionKey;
    static String errorCodeKey;
    static String errorCodeValueKey;
    static String dataHeaderKey;
    static String noKeyMessage;
    static String typeHeaderName;
    static String typeKey;
    static String mainThreadMessage;
}
