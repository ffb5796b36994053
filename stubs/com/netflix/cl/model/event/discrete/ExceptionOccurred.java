// Stand-in for the CL library's exception event.
package com.netflix.cl.model.event.discrete;

import com.netflix.cl.model.event.Event;
import com.netflix.cl.util.ExtCLUtils;

import org.json.JSONObject;

public class ExceptionOccurred extends Event {

    private final Boolean isFatal;
    private final String error;

    public ExceptionOccurred(Boolean isFatal, String error) {
        addContextType("ExceptionOccurred");
        this.isFatal = isFatal;
        this.error = error;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject obj = super.toJSONObject();
        ExtCLUtils.addObjectToJson(obj, "isFatal", isFatal);
        ExtCLUtils.addStringToJson(obj, "error", error);
        return obj;
    }
}
