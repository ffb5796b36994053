package tokens;

/**
 * A service token: named data the server asks the client to send back with later messages, valid for a
 * duration (seconds, -1 for unbounded) or a number of uses (limit, -1 for unbounded).
 */
public final class ServiceToken {
    public final String name;
    public final byte[] data;
    public final boolean flagged;
    public final boolean revoked;
    public final long duration;
    public final long limit;

    public ServiceToken(String name, byte[] data, boolean flagged, boolean revoked, long duration, long limit) {
        this.name = name;
        this.data = data;
        this.flagged = flagged;
        this.revoked = revoked;
        this.duration = duration;
        this.limit = limit;
    }
}
