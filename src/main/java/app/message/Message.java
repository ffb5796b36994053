/*
 * Holds one outgoing message as a record of final fields. The constructor stores each argument as
 * given, with no checks, and toString gives a short summary. Fields may be null, including the
 * boxed Boolean flags, so readers must check before unboxing.
 */
package app.message;

import app.msl.MessageClient;
import envelope.AbstractEnvelopeBuilder;
import exchange.KeyExchange;
import model.Encodable;

/**
 * One outgoing message as built by {@link MessageBuilder}: its payload and how it is to be sent (user
 * authentication envelope, whether it may renew the master token, encrypted, and so on).
 */
public final class Message {
    /**
     * Boxed flags can be null, and unboxing a null one throws NullPointerException.
     */
    public final Boolean replyable;
    public final Boolean renewable;
    public final Boolean compressed;
    public final String sessionId;
    public final Encodable serializer;
    public final AbstractEnvelopeBuilder envelope;
    public final byte[] payload;
    public final String signature;
    public final MessageClient signer;
    public final Boolean encrypted;
    public final Boolean trusted;
    public final Boolean enabled;
    public final boolean flagged;
    public final KeyExchange keyExchange;
    public final boolean closed;
    /**
     * A primitive, so it is always set, unlike the boxed flags.
     */
    public final int priority;

    /**
     * The arguments come in field order and are assigned with no validation.
     */
    public Message(Boolean replyable, Boolean renewable, Boolean compressed, String sessionId, Encodable serializer,
                   AbstractEnvelopeBuilder envelope, byte[] payload, String signature, MessageClient signer, Boolean encrypted,
                   Boolean trusted, Boolean enabled, boolean flagged, KeyExchange keyExchange, boolean closed, int priority) {
        this.replyable = replyable;
        this.renewable = renewable;
        this.compressed = compressed;
        this.sessionId = sessionId;
        this.serializer = serializer;
        this.envelope = envelope;
        this.payload = payload;
        this.signature = signature;
        this.signer = signer;
        this.encrypted = encrypted;
        this.trusted = trusted;
        this.enabled = enabled;
        this.flagged = flagged;
        this.keyExchange = keyExchange;
        this.closed = closed;
        this.priority = priority;
    }

    @Override
    public String toString() {
        // Logs only the payload's length, 0 when it is null, never its bytes, together with the
        // session and the encryption flag.
        return "Message{session=" + sessionId + ", payload=" + (payload == null ? 0 : payload.length) + " bytes, encrypted=" + encrypted + "}";
    }
}
