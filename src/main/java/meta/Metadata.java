package meta;

import com.netflix.msl.io.MslEncoderException;

import encoding.CryptoCodec;
import encoding.EncodingFormat;
import encoding.KeyExchangeFactory;
import encoding.MessageObject;

/**
 * One item of header metadata: named values written as a message object.
 */
public final class Metadata implements CryptoCodec {
    public final MessageObject values;

    public Metadata(MessageObject values) {
        this.values = values;
    }

    @Override
    public byte[] toBytes(KeyExchangeFactory factory, EncodingFormat format) throws MslEncoderException {
        return factory.encode(values, format);
    }

    @Override
    public MessageObject toMessageObject(KeyExchangeFactory factory, EncodingFormat format) {
        return values;
    }
}
