package exchange;

import app.crypto.BaseError;
import app.crypto.CryptoContext;
import app.crypto.TokenId;

import com.netflix.msl.MslKeyExchangeException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * One Diffie-Hellman key exchange on P-256: the key request carries this side's public key, the key
 * response the server's; both derive the same session keys from the shared secret (HMAC-SHA256 extract
 * and expand: 16 bytes of AES key, 32 bytes of HMAC key).
 */
public final class KeyExchange {
    public static final String SCHEME = "ECDH_P256";

    private final KeyPair keyPair;

    public KeyExchange() throws MslKeyExchangeException {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            keyPair = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new MslKeyExchangeException(BaseError.KEY_REQUEST_FAILED, e);
        }
    }

    public String publicKey() {
        return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    /** The session keys agreed with the server's public key, named by the master token serial. */
    public CryptoContext complete(String serverPublicKey, long serial) throws MslKeyExchangeException {
        try {
            PublicKey peer = KeyFactory.getInstance("EC")
                .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(serverPublicKey)));
            KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
            agreement.init(keyPair.getPrivate());
            agreement.doPhase(peer, true);
            byte[] secret = agreement.generateSecret();
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(new byte[32], "HmacSHA256"));
            byte[] prk = mac.doFinal(secret);
            mac.init(new SecretKeySpec(prk, "HmacSHA256"));
            byte[] encryption = Arrays.copyOf(mac.doFinal(new byte[] {1}), 16);
            mac.init(new SecretKeySpec(prk, "HmacSHA256"));
            byte[] hmac = mac.doFinal(new byte[] {2});
            return new CryptoContext(encryption, hmac, new TokenId(serial));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new MslKeyExchangeException(BaseError.PROVIDE_KEY_RESPONSE_FAILED, e);
        }
    }
}
