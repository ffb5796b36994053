/*
 * Builds an envelope whose payload holds a user ID token and a principal. The payload is encrypted
 * and signed with a resource handle found for the master token. The outer object stores the master
 * token, ciphertext, signature and extra data. The result is re-parsed from its encoded bytes and
 * cached per EncodingFormat, while the base class separately caches the final bytes. The
 * constructor always uses PredefinedIdentity.DEFAULT, leaves the bound key null and extra data
 * empty, and rejects a null or empty principal.
 */
package envelope;

import com.netflix.msl.MslCryptoException;
import com.netflix.msl.MslMasterTokenException;
import com.netflix.msl.io.MslEncoderException;

import app.msl.Client;

import context.EnvelopeContext;

import encoding.EncodingFormat;
import encoding.MessageEncoder;
import encoding.MessageObject;

import handle.DefaultResourceHandle;
import handle.ResourceHandle;
import handle.ResourceType;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tokens.MasterToken;
import tokens.UserIdToken;

public final class CachingEnvelopeBuilder extends AbstractEnvelopeBuilder {
    public static char[] xorKey;
    public static final Logger log = LoggerFactory.getLogger(CachingEnvelopeBuilder.class);

    /**
     * Maps each EncodingFormat to the parsed envelope from createEnvelope. The first call for a
     * format does the lookup and crypto work; later calls return the stored object.
     */
    public final HashMap objectCache = new HashMap();

    public final MasterToken masterToken;

    public final String principal;

    public final UserIdToken userIdToken;

    public final MasterToken boundKey;

    public final String extraData;

    public final EnvelopeContext envelopeContext;

    // Reverses the XOR obfuscation applied to string literals.
    public static String decodeString(String srcStr) {
        StringBuilder stringBuilder = new StringBuilder();
        // Builds the table on first use, with its own additive constant in the recurrence;
        // otherwise the steps match the other helpers of this shape.
        if (CachingEnvelopeBuilder.xorKey == null) {
            CachingEnvelopeBuilder.xorKey = new char[32767];
            int currChar = 3;
            for (int i = 0; i < 32767; i++) {
                currChar = (((i ^ currChar) + currChar) + 91) % 63;
                CachingEnvelopeBuilder.xorKey[i] = (char) currChar;
            }
        }
        char[] encChars = new char[srcStr.length()];
        char[] srcChars = srcStr.toCharArray();
        for (int i2 = 0; i2 < srcStr.length(); i2++) {
            encChars[i2] = (char) (encChars[i2] + (srcChars[i2] ^ CachingEnvelopeBuilder.xorKey[i2]));
        }
        stringBuilder.append(new String(encChars));
        return stringBuilder.toString();
    }

    public CachingEnvelopeBuilder(Client client, MasterToken masterToken, UserIdToken userIdToken, String principal) {
        super(PredefinedIdentity.DEFAULT);
        // The Client serves as the EnvelopeContext, which supplies the handle store that
        // createEnvelope searches.
        envelopeContext = client;
        this.masterToken = masterToken;
        this.userIdToken = userIdToken;
        this.principal = principal;
        boundKey = null;
        extraData = "";
        // Runs after the fields are assigned. A null or empty principal throws
        // NullPointerException, so no instance is returned without one.
        if (principal == null || principal.isEmpty()) {
            throw new NullPointerException(decodeString(""));
        }
        log.debug(decodeString(""), principal);
    }

    @Override
    public final MessageObject createEnvelope(MessageEncoder encoder, EncodingFormat encodingFormat) throws MslEncoderException {
        if (objectCache.containsKey(encodingFormat)) {
            return (MessageObject) objectCache.get(encodingFormat);
        }
        ResourceHandle resourceHandle;
        try {
            // lets the compiler accept the MslMasterTokenException handler below
            if (false) {
                throw (MslMasterTokenException) null;
            }
            // Reuses a handle already held for this master token. Otherwise a new
            // DefaultResourceHandle of type DEFAULT is created from the context and token.
            resourceHandle = envelopeContext.getHandleStore().findHandle(masterToken);
            if (resourceHandle == null) {
                resourceHandle = new DefaultResourceHandle(envelopeContext, masterToken, ResourceType.DEFAULT);
            }
        } catch (MslMasterTokenException e) {
            throw new MslEncoderException(decodeString(""), e);
        }
        MessageObject payload = encoder.createObject();
        payload.put(userIdToken, decodeString(""));
        if (principal != null) {
            payload.put(principal, decodeString(""));
        }
        if (boundKey != null) {
            payload.put(boundKey, decodeString(""));
        }
        // The payload is encoded in the requested format and then encrypted. The signature covers
        // the ciphertext, not the plaintext, so swapping these two steps changes what a verifier
        // must check.
        byte[] plaintext = encoder.encode(payload, encodingFormat);
        byte[] ciphertext;
        byte[] signature;
        try {
            ciphertext = resourceHandle.encrypt(plaintext, encoder, encodingFormat);
            signature = resourceHandle.sign(ciphertext, encoder, encodingFormat);
        } catch (MslCryptoException e) {
            throw new MslEncoderException(decodeString(""), e);
        }
        MessageObject envelope = encoder.createObject();
        envelope.put(this.masterToken, decodeString(""));
        envelope.put(ciphertext, decodeString(""));
        envelope.put(signature, decodeString(""));
        envelope.put(extraData, decodeString(""));
        // Encoding and parsing back gives an object in the encoder's own form for this format, and
        // that parsed object is what gets cached.
        MessageObject result = encoder.parseObject(encoder.encode(envelope, encodingFormat));
        objectCache.put(encodingFormat, result);
        return result;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof CachingEnvelopeBuilder)) {
            return false;
        }
        CachingEnvelopeBuilder cachingEnvelopeBuilder = (CachingEnvelopeBuilder) obj;
        // Adds both tokens, the principal and the extra data to the base identity check. hashCode
        // XORs the same fields, so equal builders hash alike.
        if (!super.equals(obj) || !masterToken.equals(cachingEnvelopeBuilder.masterToken) || !userIdToken.equals(cachingEnvelopeBuilder.userIdToken) || !principal.equals(cachingEnvelopeBuilder.principal) || !extraData.equals(cachingEnvelopeBuilder.extraData)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return ((((masterToken.hashCode() ^ super.hashCode()) ^ userIdToken.hashCode()) ^ principal.hashCode()) ^ extraData.hashCode());
    }
}
