package app.message;

import app.msl.ClientBuilder;
import app.msl.MessageClient;

import envelope.AbstractEnvelopeBuilder;

import exchange.KeyExchange;

import model.Encodable;
import store.MslStore;

import text.StringBuilderUtil;

import java.util.Arrays;

public class MessageBuilder {

    static String signerLabel;
    static String keyExchangeLabel;
    static String renewableLabel;
    static String priorityLabel;
    static String replyableLabel;
    static String trustedLabel;
    static String serializerLabel;
    static String encryptedLabel;
    static String compressedLabel;
    static String sessionIdLabel;
    static String signatureLabel;
    static String closedLabel;
    static String enabledLabel;
    static String envelopeLabel;
    static String payloadLabel;

    private Boolean replyable;
    private Boolean renewable;
    private Boolean compressed;
    private String sessionId;
    private Encodable serializer;
    private AbstractEnvelopeBuilder envelope;
    private byte[] payload;
    private String signature;
    private MessageClient signer;
    private Boolean encrypted;
    private Boolean trusted;
    private Boolean enabled;
    private boolean flagged;
    private KeyExchange keyExchange;
    private boolean closed;
    private int priority;
    private MslStore store;
    static {
        MessageBuilder.initLabels(false);
    }

    public MessageBuilder() {
    }

    public static void initLabels(boolean repeat) {
        if (repeat) {
            MessageBuilder.initLabels(false);
        }
        signerLabel = ClientBuilder.decrypt("");
        keyExchangeLabel = ClientBuilder.decrypt("");
        renewableLabel = ClientBuilder.decrypt("");
        priorityLabel = ClientBuilder.decrypt("");
        replyableLabel = ClientBuilder.decrypt("");
        trustedLabel = ClientBuilder.decrypt("");
        serializerLabel = ClientBuilder.decrypt("");
        encryptedLabel = ClientBuilder.decrypt("");
        compressedLabel = ClientBuilder.decrypt("");
        sessionIdLabel = ClientBuilder.decrypt("");
        signatureLabel = ClientBuilder.decrypt("");
        closedLabel = ClientBuilder.decrypt("");
        enabledLabel = ClientBuilder.decrypt("");
        envelopeLabel = ClientBuilder.decrypt("");
        payloadLabel = ClientBuilder.decrypt("");
    }

    public MessageBuilder setPriority(int value) {
        this.priority = value;
        return this;
    }

    public MessageBuilder setSigner(MessageClient value) {
        this.signer = value;
        return this;
    }

    public MessageBuilder setKeyExchange(KeyExchange value) {
        this.keyExchange = value;
        return this;
    }

    public MessageBuilder setReplyable(Boolean value) {
        this.replyable = value;
        return this;
    }

    public MessageBuilder setSessionId(String value) {
        this.sessionId = value;
        return this;
    }

    public MessageBuilder setSerializer(Encodable value) {
        this.serializer = value;
        return this;
    }

    public MessageBuilder setEnvelope(AbstractEnvelopeBuilder value) {
        this.envelope = value;
        return this;
    }

    public MessageBuilder setStore(MslStore value) {
        this.store = value;
        return this;
    }

    public MessageBuilder setPayload(byte[] value) {
        this.payload = value;
        return this;
    }

    public Message build() {
        return new Message(this.replyable, this.renewable, this.compressed, this.sessionId, this.serializer, this.envelope, this.payload,
                this.signature, this.signer, this.encrypted, this.trusted, this.enabled, this.flagged, this.keyExchange, this.closed, this.priority);
    }

    public MessageBuilder setTrusted(Boolean value) {
        this.trusted = value;
        return this;
    }

    public MessageBuilder setCompressed(Boolean value) {
        this.compressed = value;
        return this;
    }

    public MessageBuilder setEncrypted(Boolean value) {
        this.encrypted = value;
        return this;
    }

    public MessageBuilder setFlagged(Boolean value) {
        this.flagged = value.booleanValue();
        return this;
    }

    public MessageBuilder setEnabled(Boolean v) {
        this.enabled = v;
        return this;
    }

    public MessageBuilder setClosed(Boolean value) {
        this.closed = value.booleanValue();
        return this;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(replyableLabel);
        StringBuilder afterRenewable = builder.append(this.replyable).append(renewableLabel).append(this.renewable).append(compressedLabel);
        StringBuilder afterCompressed = afterRenewable.append(this.compressed).append(sessionIdLabel);
        StringBuilder afterSessionId = afterCompressed.append(this.sessionId).append(serializerLabel);
        StringBuilder afterSerializer = afterSessionId.append(this.serializer).append(envelopeLabel);
        StringBuilder afterEnvelope = afterSerializer.append(this.envelope).append(payloadLabel);
        String payloadText = Arrays.toString(this.payload);
        StringBuilder afterPayload = afterEnvelope.append(payloadText).append(signatureLabel);
        StringBuilder afterSignature = afterPayload.append(this.signature).append(signerLabel);
        StringBuilder afterSigner = afterSignature.append(this.signer).append(encryptedLabel);
        StringBuilder afterEncrypted = afterSigner.append(this.encrypted).append(trustedLabel);
        StringBuilder afterTrusted = afterEncrypted.append(this.trusted).append(enabledLabel);
        StringBuilder afterEnabled = afterTrusted.append(this.enabled).append(keyExchangeLabel);
        StringBuilder afterKeyExchange = afterEnabled.append(this.keyExchange).append(closedLabel);
        StringBuilder afterClosed = afterKeyExchange.append(this.closed).append(priorityLabel);
        return StringBuilderUtil.appendAndToString(afterClosed, this.priority, '}');
    }
}
