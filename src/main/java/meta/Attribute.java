/*
 * Wraps a prebuilt message object so it can go wherever an encodable is expected: the bytes come
 * from the given encoder, and the object form is the wrapped values themselves.
 */
package meta;

import com.netflix.msl.io.MslEncoderException;

import encoding.MessageEncodable;
import encoding.EncodingFormat;
import encoding.MessageEncoder;
import encoding.MessageObject;

/**
 * One item of a header attribute: named values written as a message object.
 */
public final class Attribute implements MessageEncodable {
    public final MessageObject values;

    public Attribute(MessageObject values) {
        this.values = values;
    }

    @Override
    public byte[] toBytes(MessageEncoder factory, EncodingFormat format) throws MslEncoderException {
        // The format picks the encoding; encoder failures reach the caller.
        return factory.encode(values, format);
    }

    @Override
    public MessageObject toMessageObject(MessageEncoder factory, EncodingFormat format) {
        // Both arguments are ignored.
        return values;
    }
}
