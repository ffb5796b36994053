package app.crypto;

import tokens.ResourceKey;
import tokens.TimeWindow;

/**
 * The current session: the user identity, its master token and user id token.
 */
public final class Packet {
    public final String identity;
    public final ResourceKey resourceKey;
    public final TimeWindow timeWindow;

    public Packet(String identity, ResourceKey resourceKey, TimeWindow timeWindow) {
        this.identity = identity;
        this.resourceKey = resourceKey;
        this.timeWindow = timeWindow;
    }
}
