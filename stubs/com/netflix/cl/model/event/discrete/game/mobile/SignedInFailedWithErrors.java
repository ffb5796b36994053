// Stand-in for the CL library's sign-in failure.
package com.netflix.cl.model.event.discrete.game.mobile;

import com.netflix.cl.model.ErrorDetails;
import com.netflix.cl.model.event.Event;
import com.netflix.cl.model.game.mobile.AuthType;
import com.netflix.cl.util.ExtCLUtils;

import org.json.JSONObject;

public class SignedInFailedWithErrors extends Event {

    private final ErrorDetails errorDetails;
    private final AuthType authType;

    public SignedInFailedWithErrors(ErrorDetails errorDetails, AuthType authType) {
        addContextType("game.mobile.SignedInFailedWithErrors");
        this.errorDetails = errorDetails;
        this.authType = authType;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject obj = super.toJSONObject();
        ExtCLUtils.addObjectToJson(obj, "errorDetails", errorDetails);
        ExtCLUtils.addObjectToJson(obj, "authType", authType);
        return obj;
    }
}
