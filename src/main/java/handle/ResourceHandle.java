package handle;

import com.netflix.msl.MslCryptoException;

import encoding.EncodingFormat;
import encoding.MessageEncoder;

/**
 * Encrypts and signs with the session keys of one master token.
 */
public interface ResourceHandle {
    byte[] encrypt(byte[] data, MessageEncoder factory, EncodingFormat format) throws MslCryptoException;

    byte[] sign(byte[] data, MessageEncoder factory, EncodingFormat format) throws MslCryptoException;
}
