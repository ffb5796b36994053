package response;

import com.netflix.msl.MslCryptoException;
import com.netflix.msl.io.MslEncoderException;

import encoding.EncodingFormat;
import encoding.MessageEncoder;
import encoding.MessageObject;

/**
 * The device's (entity's) authentication data of a message: who sends it, and whether that is proven.
 * This client authenticates with its device id only ("NONE" scheme); the key exchange then binds the
 * session to it.
 */
public final class EntityAuthData {
    public static final class Source {
        public final String identity;
        public final boolean authenticated;

        Source(String identity, boolean authenticated) {
            this.identity = identity;
            this.authenticated = authenticated;
        }
    }

    public final Source source;

    public EntityAuthData(String identity) {
        this.source = new Source(identity, false);
    }

    public int getVersion() {
        return 1;
    }

    public String getScheme() {
        return "NONE";
    }

    public MessageObject toMessageObject(MessageEncoder factory) {
        MessageObject object = factory.createObject();
        object.put(getScheme(), "scheme");
        object.put(source.identity, "identity");
        return object;
    }

    /** The authentication data as written into a message. */
    public byte[] toBytes(MessageEncoder factory, EncodingFormat format) throws MslCryptoException, MslEncoderException {
        return factory.encode(toMessageObject(factory), format);
    }
}
