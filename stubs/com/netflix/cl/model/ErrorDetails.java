// Stand-in for the CL library's error details that error events carry.
package com.netflix.cl.model;

import com.netflix.cl.util.ExtCLUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorDetails extends Data {

    private final String errorCode;
    private final String errorMessage;
    private final Boolean isFatal;
    private final String stackTrace;
    private final String[] errorMessageArgs;

    public ErrorDetails(String errorCode, String errorMessage, Boolean isFatal, String stackTrace, String[] errorMessageArgs) {
        addContextType("ErrorDetails");
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.isFatal = isFatal;
        this.stackTrace = stackTrace;
        this.errorMessageArgs = errorMessageArgs;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject obj = super.toJSONObject();
        ExtCLUtils.addStringToJson(obj, "errorCode", errorCode);
        ExtCLUtils.addStringToJson(obj, "errorMessage", errorMessage);
        ExtCLUtils.addObjectToJson(obj, "isFatal", isFatal);
        ExtCLUtils.addStringToJson(obj, "stackTrace", stackTrace);
        ExtCLUtils.addObjectToJson(obj, "errorMessageArgs", errorMessageArgs);
        return obj;
    }
}
