package app.crypto;

/**
 * A CDM session opened for message-security crypto; cipher caches the cipher handler made for it (dropped
 * to make a new one after an error).
 */
public final class CdmSession {
    public final byte[] sessionId;
    public final byte[] request;
    public Object cipher;

    public CdmSession(byte[] sessionId, byte[] request) {
        this.sessionId = sessionId;
        this.request = request;
    }
}
