package app.msl;

/**
 * Per-client context of the builder.
 */
public class ClientContext {
}
