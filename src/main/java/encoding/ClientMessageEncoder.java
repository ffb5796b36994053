package encoding;

/**
 * The client's encoder of message objects (one per client, shared by its serializer and key store).
 */
public final class ClientMessageEncoder extends MessageEncoder {
}
