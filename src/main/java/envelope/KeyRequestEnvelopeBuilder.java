/*
 * Builds an envelope payload holding the encoded master token and user ID token under two static
 * keys, labelled with Identity.ANONYMOUS. The constructor accepts the pair only when the user ID
 * token reports that it is bound to the master token; otherwise it throws MslInternalException.
 * Equality and hashing combine the base identity with both tokens.
 */
package envelope;

import com.netflix.msl.MslInternalException;
import com.netflix.msl.io.MslEncoderException;

import encoding.EncodingFormat;
import encoding.MessageEncoder;
import encoding.MessageObject;

import tokens.MasterToken;
import tokens.UserIdToken;

public final class KeyRequestEnvelopeBuilder extends AbstractEnvelopeBuilder {
    static String dataKey;
    static String identityKey;
    static String errorMessage;

    public final MasterToken masterToken;

    public final UserIdToken userIdToken;

    public final MessageObject createEnvelope(MessageEncoder encoder, EncodingFormat encodingFormat) throws MslEncoderException {
        MessageObject envelope = encoder.createObject();
        // Both tokens are converted with the same encoder and format, so the nested objects match
        // the outer envelope's format.
        envelope.put(this.masterToken.toMessageObject(encoder, encodingFormat), dataKey);
        envelope.put(this.userIdToken.toMessageObject(encoder, encodingFormat), identityKey);
        return envelope;
    }

    static {
        initErrorKeys(false);
    }

    public KeyRequestEnvelopeBuilder(MasterToken masterToken, UserIdToken userIdToken) {
        super(Identity.ANONYMOUS);
        // The fields are assigned only after the binding check passes. A failed check throws, so
        // no instance is created.
        if (userIdToken.isBoundTo(masterToken)) {
            this.masterToken = masterToken;
            this.userIdToken = userIdToken;
            return;
        }
        throw new MslInternalException(errorMessage);
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof KeyRequestEnvelopeBuilder)) {
            return false;
        }
        KeyRequestEnvelopeBuilder keyRequestEnvelopeBuilder = (KeyRequestEnvelopeBuilder) obj;
        if (!super.equals(obj) || !this.masterToken.equals(keyRequestEnvelopeBuilder.masterToken) || !this.userIdToken.equals(keyRequestEnvelopeBuilder.userIdToken)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return (super.hashCode() ^ this.masterToken.hashCode()) ^ this.userIdToken.hashCode();
    }

    public static void initErrorKeys(boolean initialized) {
        // Passing true leads to one extra call with false; the three strings are then assigned
        // again.
        if (initialized) {
            initErrorKeys(false);
        }
        dataKey = CachingEnvelopeBuilder.decodeString("");
        identityKey = CachingEnvelopeBuilder.decodeString("");
        errorMessage = CachingEnvelopeBuilder.decodeString("");
    }
}
