package encoding;

import com.netflix.msl.io.MslEncoderException;

/**
 * Something that writes itself as a message object.
 */
public interface CryptoCodec {
    byte[] toBytes(KeyExchangeFactory factory, EncodingFormat format) throws MslEncoderException;

    MessageObject toMessageObject(KeyExchangeFactory factory, EncodingFormat format) throws MslEncoderException;
}
