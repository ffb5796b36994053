package data;

/**
 * Bytes handed to the CDM for a message-security key request.
 */
public final class MslDataBuffer {
    public final byte[] data;

    public MslDataBuffer(byte[] data) {
        this.data = data;
    }
}
