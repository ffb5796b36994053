package app.msl.entry;

import tokens.UserIdToken;

/**
 * What the store keeps for one user identity: the user id token the server issued for it.
 */
public final class StoreEntry {
    public final UserIdToken userIdToken;

    public StoreEntry(UserIdToken userIdToken) {
        this.userIdToken = userIdToken;
    }
}
