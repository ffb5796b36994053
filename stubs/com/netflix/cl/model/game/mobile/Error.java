// Stand-in for the CL library's error of the mobile game events.
package com.netflix.cl.model.game.mobile;

import com.netflix.cl.model.Data;
import com.netflix.cl.util.ExtCLUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Error extends Data {

    private final String errorCode;
    private final String errorMessage;
    private final Boolean isFatal;
    private final String stackTrace;

    public Error(String errorCode, String errorMessage, Boolean isFatal, String stackTrace) {
        addContextType("game.mobile.Error");
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.isFatal = isFatal;
        this.stackTrace = stackTrace;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject obj = super.toJSONObject();
        ExtCLUtils.addStringToJson(obj, "errorCode", errorCode);
        ExtCLUtils.addStringToJson(obj, "errorMessage", errorMessage);
        ExtCLUtils.addObjectToJson(obj, "isFatal", isFatal);
        ExtCLUtils.addStringToJson(obj, "stackTrace", stackTrace);
        return obj;
    }
}
