package app.msl.entry;

import tokens.TimeWindow;

/**
 * What the store keeps for one user identity: the user id token the server issued for it.
 */
public final class StoreEntry {
    public final TimeWindow userIdToken;

    public StoreEntry(TimeWindow userIdToken) {
        this.userIdToken = userIdToken;
    }
}
