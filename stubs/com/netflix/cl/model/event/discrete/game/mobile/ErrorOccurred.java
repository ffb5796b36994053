// Stand-in for the CL library's error of the mobile SDK.
package com.netflix.cl.model.event.discrete.game.mobile;

import com.netflix.cl.model.event.Event;
import com.netflix.cl.model.game.mobile.Error;
import com.netflix.cl.model.game.mobile.ErrorType;
import com.netflix.cl.util.ExtCLUtils;

import org.json.JSONObject;

public class ErrorOccurred extends Event {

    private final ErrorType errorType;
    private final Error error;

    public ErrorOccurred(ErrorType errorType, Error error) {
        addContextType("game.mobile.ErrorOccurred");
        this.errorType = errorType;
        this.error = error;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject obj = super.toJSONObject();
        ExtCLUtils.addObjectToJson(obj, "errorType", errorType);
        ExtCLUtils.addObjectToJson(obj, "error", error);
        return obj;
    }
}
