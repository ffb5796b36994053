/*
 * Encrypts and signs by finding the crypto context stored for its master token in the envelope
 * context's handle store and delegating to it. The lookup happens on every call, and the factory
 * and format arguments are not used.
 */
package handle;

import app.crypto.BaseError;

import com.netflix.msl.MslCryptoException;

import context.EnvelopeContext;
import encoding.EncodingFormat;
import encoding.MessageEncoder;
import tokens.MasterToken;

/**
 * The resource handle of a master token: uses the session keys the client's key store holds for it.
 */
public final class DefaultResourceHandle implements ResourceHandle {
    private final EnvelopeContext context;
    private final MasterToken key;
    public final ResourceType type;

    public DefaultResourceHandle(EnvelopeContext context, MasterToken key, ResourceType type) {
        this.context = context;
        this.key = key;
        this.type = type;
    }

    /**
     * Not cached, so the next call sees any change to the store's entry; a missing entry throws
     * NO_KEY naming the token.
     */
    private app.crypto.CryptoContext keys() throws MslCryptoException {
        app.crypto.CryptoContext keys = context.getHandleStore().contexts.get(key);
        if (keys == null) throw new MslCryptoException(BaseError.NO_KEY, String.valueOf(key));
        return keys;
    }

    @Override
    public byte[] encrypt(byte[] data, MessageEncoder factory, EncodingFormat format) throws MslCryptoException {
        return keys().encrypt(data);
    }

    @Override
    public byte[] sign(byte[] data, MessageEncoder factory, EncodingFormat format) throws MslCryptoException {
        return keys().sign(data);
    }
}
