package app.interceptor;

/**
 * Names an interceptor.
 */
public class InterceptorKey {
}
