package app.msl;

/**
 * Told of message-security events of a client.
 */
public interface MslEventListener {
}
