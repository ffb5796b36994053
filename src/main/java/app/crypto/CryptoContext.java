/*
 * Wraps one pair of session keys for message security: encrypt and decrypt use the AES key, sign
 * and verify use the HMAC key, and tokenId names the master token the keys belong to. Encrypted
 * output is the random IV followed by the cipher text, and decrypt expects exactly that layout.
 * The token-checked sign overload refuses any tokenId other than its own before signing.
 */
package app.crypto;

import com.netflix.msl.MslCryptoException;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The session keys of one master token: AES-128-CBC for encryption (the 16-byte IV leads the cipher
 * text) and HMAC-SHA256 for signatures.
 */
public final class CryptoContext {
    /**
     * Shared by all instances, and each encryption draws a fresh IV from it.
     */
    private static final SecureRandom random = new SecureRandom();

    public final SecretKeySpec encryptionKey;
    public final SecretKeySpec hmacKey;
    /** Names the keys (the master token's serial number). */
    public final TokenId tokenId;
    /** The session the keys serve; signs with them. */
    public UserSession session;
    public final CryptoContext signer = this;

    public CryptoContext(byte[] encryptionKey, byte[] hmacKey, TokenId tokenId) {
        this.encryptionKey = new SecretKeySpec(encryptionKey, "AES");
        this.hmacKey = new SecretKeySpec(hmacKey, "HmacSHA256");
        this.tokenId = tokenId;
    }

    public byte[] encrypt(byte[] plain) throws MslCryptoException {
        try {
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, encryptionKey, new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain);
            // Trace: 20 plain bytes pad to 32 bytes of cipher text, so the output is 48 bytes,
            // with the IV in bytes 0 to 15.
            byte[] out = Arrays.copyOf(iv, 16 + body.length);
            System.arraycopy(body, 0, out, 16, body.length);
            return out;
        } catch (GeneralSecurityException e) {
            throw new MslCryptoException(BaseError.CRYPTO_ERROR, e);
        }
    }

    public byte[] decrypt(byte[] data) throws MslCryptoException {
        try {
            // The minimum is 16 IV bytes plus at least one 16-byte block, since padding always
            // yields one block, so shorter input cannot be valid.
            if (data.length < 32) throw new MslCryptoException(BaseError.CRYPTO_ERROR, "cipher text too short");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, encryptionKey, new IvParameterSpec(data, 0, 16));
            return cipher.doFinal(data, 16, data.length - 16);
        } catch (GeneralSecurityException e) {
            throw new MslCryptoException(BaseError.CRYPTO_ERROR, e);
        }
    }

    public byte[] sign(byte[] data) throws MslCryptoException {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(hmacKey);
            return mac.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new MslCryptoException(BaseError.SIGN_FAILED, e);
        }
    }

    /** Signs for the session with the key that tokenId names. */
    public byte[] sign(UserSession session, TokenId tokenId, byte[] data) throws MslCryptoException {
        // The session argument is not used here; only the token id is checked.
        if (!this.tokenId.equals(tokenId)) throw new MslCryptoException(BaseError.NO_KEY, "key " + tokenId);
        return sign(data);
    }

    public boolean verify(byte[] data, byte[] signature) throws MslCryptoException {
        // A null signature fails without signing. MessageDigest.isEqual compares the whole arrays
        // rather than stopping at the first byte that differs.
        return signature != null && MessageDigest.isEqual(sign(data), signature);
    }
}
