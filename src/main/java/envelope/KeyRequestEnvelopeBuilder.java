package envelope;

import com.netflix.msl.MslInternalException;
import com.netflix.msl.io.MslEncoderException;

import encoding.EncodingFormat;
import encoding.KeyExchangeFactory;
import encoding.MessageObject;

import tokens.ResourceKey;
import tokens.TimeWindow;

public final class KeyRequestEnvelopeBuilder extends AbstractEnvelopeBuilder {
    static String dataKey;
    static String identityKey;
    static String errorMessage;

    public final ResourceKey resourceKey;

    public final TimeWindow timeWindow;

    public final MessageObject createEnvelope(KeyExchangeFactory keyExchangeFactory, EncodingFormat encodingFormat) throws MslEncoderException {
        KeyExchangeFactory keyExchangeFactory2 = keyExchangeFactory;
        EncodingFormat encodingFormat2 = encodingFormat;
        MessageObject envelope = keyExchangeFactory.createObject();
        envelope.put(this.resourceKey.toKeyObject(keyExchangeFactory2, encodingFormat2), dataKey);
        envelope.put(this.timeWindow.toWindowObject(keyExchangeFactory2, encodingFormat2), identityKey);
        return envelope;
    }

    static {
        initErrorKeys(false);
    }

    public KeyRequestEnvelopeBuilder(ResourceKey keyIdentity, TimeWindow timeWindow) {
        super(Identity.ANONYMOUS);
        if (timeWindow.matchesKey(keyIdentity)) {
            this.resourceKey = keyIdentity;
            this.timeWindow = timeWindow;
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
        if (!super.equals(obj) || !this.resourceKey.equals(keyRequestEnvelopeBuilder.resourceKey) || !this.timeWindow.equals(keyRequestEnvelopeBuilder.timeWindow)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return (super.hashCode() ^ this.resourceKey.hashCode()) ^ this.timeWindow.hashCode();
    }

    public static void initErrorKeys(boolean initialized) {
        if (initialized) {
            initErrorKeys(false);
        }
        dataKey = CachingEnvelopeBuilder.decodeString("");
        identityKey = CachingEnvelopeBuilder.decodeString("");
        errorMessage = CachingEnvelopeBuilder.decodeString("");
    }
}
