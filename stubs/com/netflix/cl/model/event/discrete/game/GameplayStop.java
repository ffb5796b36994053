// Stand-in for the CL library's game-play stop.
package com.netflix.cl.model.event.discrete.game;

import com.netflix.cl.util.ExtCLUtils;

import org.json.JSONObject;

public class GameplayStop extends GameplayEvent {

    private final Long gamePlayDuration;

    public GameplayStop(Long gamePlayDuration, String gameSessionId) {
        super(gameSessionId);
        addContextType("game.GameplayStop");
        this.gamePlayDuration = gamePlayDuration;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject obj = super.toJSONObject();
        ExtCLUtils.addObjectToJson(obj, "gamePlayDuration", gamePlayDuration);
        return obj;
    }
}
