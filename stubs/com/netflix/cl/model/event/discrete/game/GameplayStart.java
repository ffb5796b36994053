// Stand-in for the CL library's game-play start.
package com.netflix.cl.model.event.discrete.game;

public class GameplayStart extends GameplayEvent {

    public GameplayStart(String gameSessionId) {
        super(gameSessionId);
        addContextType("game.GameplayStart");
    }
}
