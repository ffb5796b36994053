package app.proxy;

/**
 * Chooses a proxy for a client's posts (none here).
 */
public class ProxyPolicy {
}
