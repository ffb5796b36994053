// Stand-in for the CL library's failed access-token check.
package com.netflix.cl.model.event.discrete.game;

public class AuthCheckFailed extends GameplayEvent {

    public AuthCheckFailed(String gameSessionId) {
        super(gameSessionId);
        addContextType("game.AuthCheckFailed");
    }
}
