package app.crypto;

import tokens.MasterToken;
import tokens.UserIdToken;

/**
 * The current session: the user identity, its master token and user id token.
 */
public final class UserSession {
    public final String identity;
    public final MasterToken masterToken;
    public final UserIdToken userIdToken;

    public UserSession(String identity, MasterToken masterToken, UserIdToken userIdToken) {
        this.identity = identity;
        this.masterToken = masterToken;
        this.userIdToken = userIdToken;
    }
}
