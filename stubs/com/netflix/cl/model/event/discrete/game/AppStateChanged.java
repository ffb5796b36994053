// Stand-in for the CL library's app foreground/background change.
package com.netflix.cl.model.event.discrete.game;

import com.netflix.cl.model.game.AppStateType;
import com.netflix.cl.util.ExtCLUtils;

import org.json.JSONObject;

public class AppStateChanged extends GameplayEvent {

    private final AppStateType newAppState;
    private final AppStateType oldAppState;

    public AppStateChanged(String gameSessionId, AppStateType newAppState, AppStateType oldAppState) {
        super(gameSessionId);
        addContextType("game.AppStateChanged");
        this.newAppState = newAppState;
        this.oldAppState = oldAppState;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject obj = super.toJSONObject();
        ExtCLUtils.addObjectToJson(obj, "newAppState", newAppState);
        ExtCLUtils.addObjectToJson(obj, "oldAppState", oldAppState);
        return obj;
    }
}
