// Stand-in for the CL library's base of game-play events: each names the player it is about.
package com.netflix.cl.model.event.discrete.game;

import com.netflix.cl.model.event.Event;
import com.netflix.cl.util.ExtCLUtils;

import org.json.JSONObject;

public class GameplayEvent extends Event {

    private final String playerId;

    public GameplayEvent(String playerId) {
        addContextType("game.GameplayEvent");
        this.playerId = playerId;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject obj = super.toJSONObject();
        ExtCLUtils.addStringToJson(obj, "playerId", playerId);
        return obj;
    }
}
