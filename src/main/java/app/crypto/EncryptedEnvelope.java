package app.crypto;

/**
 * A CDM session opened for message-security crypto; signature caches the cipher made for it (dropped
 * to make a new one after an error).
 */
public final class EncryptedEnvelope {
    public final byte[] sessionId;
    public final byte[] request;
    public Object signature;

    public EncryptedEnvelope(byte[] sessionId, byte[] request) {
        this.sessionId = sessionId;
        this.request = request;
    }
}
