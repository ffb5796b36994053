package encoding;

import com.netflix.msl.io.MslEncoderException;

/**
 * Something that writes itself as a message object.
 */
public interface MessageEncodable {
    byte[] toBytes(MessageEncoder factory, EncodingFormat format) throws MslEncoderException;

    MessageObject toMessageObject(MessageEncoder factory, EncodingFormat format) throws MslEncoderException;
}
