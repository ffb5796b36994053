// Stand-in for the CL library's sign-in success.
package com.netflix.cl.model.event.discrete.game.mobile;

import com.netflix.cl.model.event.Event;
import com.netflix.cl.model.game.mobile.AuthType;
import com.netflix.cl.util.ExtCLUtils;

import org.json.JSONObject;

public class SignInSucceeded extends Event {

    private final AuthType authType;

    public SignInSucceeded(AuthType authType) {
        addContextType("game.mobile.SignInSucceeded");
        this.authType = authType;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject obj = super.toJSONObject();
        ExtCLUtils.addObjectToJson(obj, "authType", authType);
        return obj;
    }
}
