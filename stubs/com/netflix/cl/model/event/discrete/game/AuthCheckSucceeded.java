// Stand-in for the CL library's passed access-token check.
package com.netflix.cl.model.event.discrete.game;

public class AuthCheckSucceeded extends GameplayEvent {

    public AuthCheckSucceeded(String gameSessionId) {
        super(gameSessionId);
        addContextType("game.AuthCheckSucceeded");
    }
}
