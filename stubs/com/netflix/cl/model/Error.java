// Stand-in for the CL library's error record built from a throwable (ExtCLUtils.toError).
package com.netflix.cl.model;

import com.netflix.cl.util.ExtCLUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Error extends Data {

    private final String source;
    private final String message;
    private final String stackTrace;

    public Error(String source, String message, String stackTrace) {
        addContextType("Error");
        this.source = source;
        this.message = message;
        this.stackTrace = stackTrace;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject obj = super.toJSONObject();
        ExtCLUtils.addStringToJson(obj, "source", source);
        ExtCLUtils.addStringToJson(obj, "message", message);
        ExtCLUtils.addStringToJson(obj, "stackTrace", stackTrace);
        return obj;
    }
}
