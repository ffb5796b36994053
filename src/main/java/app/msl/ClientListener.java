package app.msl;

/**
 * Told of a client's events.
 */
public interface ClientListener {
}
