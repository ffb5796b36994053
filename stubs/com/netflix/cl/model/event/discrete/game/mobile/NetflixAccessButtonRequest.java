// Stand-in for the CL library's show/hide request of the access button.
package com.netflix.cl.model.event.discrete.game.mobile;

import com.netflix.cl.model.CommandValue;
import com.netflix.cl.model.event.discrete.game.GameplayEvent;
import com.netflix.cl.util.ExtCLUtils;

import org.json.JSONObject;

public class NetflixAccessButtonRequest extends GameplayEvent {

    private final CommandValue command;

    public NetflixAccessButtonRequest(CommandValue command, String gameSessionId) {
        super(gameSessionId);
        addContextType("game.mobile.NetflixAccessButtonRequest");
        this.command = command;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject obj = super.toJSONObject();
        ExtCLUtils.addObjectToJson(obj, "command", command);
        return obj;
    }
}
