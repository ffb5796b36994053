package transport;

/**
 * Time limits of one message exchange, in milliseconds.
 */
public final class TransportConfig {
    public final int connectTimeoutMs;
    public final int readTimeoutMs;

    public TransportConfig() {
        this(10000, 20000);
    }

    public TransportConfig(int connectTimeoutMs, int readTimeoutMs) {
        this.connectTimeoutMs = connectTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
    }
}
