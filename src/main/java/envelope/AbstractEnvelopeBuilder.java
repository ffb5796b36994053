/*
 * Base for envelope builders that wrap a subclass-built payload in an outer object tagged with the
 * builder's Identity name. toMessageObject gets the payload from createEnvelope. toBytes encodes
 * that object once per EncodingFormat and caches the bytes, so later calls for the same format
 * return the same array. Equality and hashing depend only on the identity. The three static key
 * names are set by initHeaderKeys when the class loads, before any envelope can be built.
 */
package envelope;

import com.netflix.msl.MslEncodingException;
import com.netflix.msl.MslUserAuthException;
import com.netflix.msl.io.MslEncoderException;

import context.EnvelopeContext;

import encoding.MessageEncodable;
import encoding.EncodingFormat;
import encoding.MessageEncoder;
import encoding.MessageObject;

import app.crypto.BaseError;

import handle.ErrorFormatter;

import java.util.HashMap;

public abstract class AbstractEnvelopeBuilder implements MessageEncodable {

    static String keyErrorType;
    static String keyIdentity;
    static String keyPayload;
    /**
     * Maps each EncodingFormat to the bytes already produced for it. toBytes only ever adds
     * entries, so a builder's output for a format is fixed after its first toBytes call.
     */
    public final HashMap byteCache = new HashMap();
    public final Identity identity;

    public AbstractEnvelopeBuilder(Identity identity) {
        this.identity = identity;
    }

    public abstract MessageObject createEnvelope(MessageEncoder encoder, EncodingFormat encodingFormat) throws MslEncoderException;

    public final Identity getIdentity() {
        return this.identity;
    }

    @Override
    public final byte[] toBytes(MessageEncoder encoder, EncodingFormat encodingFormat) throws MslEncoderException {
        if (this.byteCache.containsKey(encodingFormat)) {
            return (byte[]) this.byteCache.get(encodingFormat);
        }
        byte[] encoded = encoder.encode(toMessageObject(encoder, encodingFormat), encodingFormat);
        this.byteCache.put(encodingFormat, encoded);
        return encoded;
    }

    /**
     * Every path ends by throwing. If the context knows the named identity, resolveIdentity runs
     * on it and MslUserAuthException with IDENTITY_UNSUPPORTED follows. An unknown name gives
     * IDENTITY_UNKNOWN. An encoder failure while reading the name becomes MslEncodingException.
     */
    public static void throwUserAuthFailure(MessageObject messageObject, EnvelopeContext envelopeContext) {
        try {
            try {
                // lets the compiler accept the MslEncoderException handler below
                if (false) {
                    throw (MslEncoderException) null;
                }
                String schemeName = messageObject.getString(keyIdentity);
                Identity scheme = envelopeContext.findIdentity(schemeName);
                if (scheme != null) {
                    envelopeContext.resolveIdentity(scheme);
                    Throwable mslUserAuthException = new MslUserAuthException(BaseError.IDENTITY_UNSUPPORTED, scheme.getName());
                    throw mslUserAuthException;
                }
                Throwable mslUserAuthException2 = new MslUserAuthException(BaseError.IDENTITY_UNKNOWN, schemeName);
                throw mslUserAuthException2;
            } catch (MslEncoderException e) {
                Throwable mslEncodingException = new MslEncodingException(BaseError.ENCODING_ERROR, ErrorFormatter.format(keyErrorType, messageObject), e);
                throw mslEncodingException;
            }
        } catch (Throwable thrown) {
            // sneakyThrow passes the caught throwable out unchanged without a throws clause.
            // Callers therefore receive the original MslUserAuthException or MslEncodingException,
            // not a wrapper.
            throw sneakyThrow(thrown);
        }
    }

    static {
        initHeaderKeys(false);
    }

    public static void initHeaderKeys(boolean initialized) {
        if (initialized) {
            // A true flag only causes one extra pass with false; either way the keys end up
            // reassigned.
            initHeaderKeys(false);
        }
        keyErrorType = CachingEnvelopeBuilder.decodeString("");
        keyIdentity = CachingEnvelopeBuilder.decodeString("");
        keyPayload = CachingEnvelopeBuilder.decodeString("");
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AbstractEnvelopeBuilder)) {
            return false;
        }
        return this.identity.equals(((AbstractEnvelopeBuilder) obj).identity);
    }

    public int hashCode() {
        return this.identity.hashCode();
    }

    @Override
    public final MessageObject toMessageObject(MessageEncoder encoder, EncodingFormat encodingFormat) throws MslEncoderException {
        MessageObject envelope = encoder.createObject();
        // Here put takes the value first and the key second, the same order used by every builder
        // in this package.
        envelope.put(this.identity.getName(), keyIdentity);
        MessageObject payload = this.createEnvelope(encoder, encodingFormat);
        envelope.put(payload, keyPayload);
        return envelope;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
