package app.interceptor;

/**
 * Sees each message a client sends.
 */
public interface Interceptor {
}
