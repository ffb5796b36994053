package cipher;

import android.media.MediaDrm;

import java.util.Arrays;

/**
 * Encrypts, decrypts, signs and verifies with the keys of a CDM session (AES-CBC, HMAC-SHA256); the
 * 16-byte IV leads the cipher text.
 */
public final class CipherHandler {
    private final MediaDrm.CryptoSession session;

    public CipherHandler(MediaDrm.CryptoSession session) {
        this.session = session;
    }

    public byte[] encrypt(byte[] keyId, byte[] data, byte[] iv) {
        byte[] body = session.encrypt(keyId, data, iv);
        byte[] out = Arrays.copyOf(iv, iv.length + body.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return out;
    }

    public byte[] decrypt(byte[] keyId, byte[] data) {
        return session.decrypt(keyId, Arrays.copyOfRange(data, 16, data.length), Arrays.copyOf(data, 16));
    }

    public byte[] sign(byte[] keyId, byte[] data) {
        return session.sign(keyId, data);
    }

    public boolean verify(byte[] keyId, byte[] signature, byte[] data) {
        return session.verify(keyId, data, signature);
    }
}
