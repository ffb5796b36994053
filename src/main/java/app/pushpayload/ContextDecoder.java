package app.pushpayload;

/**
 * A string decoder bound to a context.
 */
public interface ContextDecoder {
}
