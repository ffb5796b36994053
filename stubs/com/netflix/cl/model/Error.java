// Stand-in for the CL library's error value: where an exception was caught, its message and stack.
package com.netflix.cl.model;

import com.netflix.cl.util.ExtCLUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Error extends Data {

    private final String source;
    private final String message;
    private final String stack;

    public Error(String source, String message, String stack) {
        addContextType("Error");
        this.source = source;
        this.message = message;
        this.stack = stack;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject obj = super.toJSONObject();
        ExtCLUtils.addStringToJson(obj, "source", source);
        ExtCLUtils.addStringToJson(obj, "message", message);
        ExtCLUtils.addStringToJson(obj, "stack", stack);
        return obj;
    }
}
