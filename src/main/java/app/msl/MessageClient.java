package app.msl;

/**
 * The client a message is made by and signed for.
 */
public interface MessageClient {
}
