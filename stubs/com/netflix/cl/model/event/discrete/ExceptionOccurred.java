// Stand-in for the CL library's event of a caught exception: whether it was fatal and its error JSON.
package com.netflix.cl.model.event.discrete;

import com.netflix.cl.model.event.Event;
import com.netflix.cl.util.ExtCLUtils;

import org.json.JSONObject;

public class ExceptionOccurred extends Event {

    private final Boolean fatal;
    private final String error;

    public ExceptionOccurred(Boolean fatal, String error) {
        addContextType("ExceptionOccurred");
        this.fatal = fatal;
        this.error = error;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject obj = super.toJSONObject();
        ExtCLUtils.addObjectToJson(obj, "fatal", fatal);
        ExtCLUtils.addStringToJson(obj, "error", error);
        return obj;
    }
}
