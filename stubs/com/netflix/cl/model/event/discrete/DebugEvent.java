// Stand-in for the CL library's debug event carrying a JSON report.
package com.netflix.cl.model.event.discrete;

import com.netflix.cl.model.event.Event;
import com.netflix.cl.util.ExtCLUtils;

import org.json.JSONObject;

public class DebugEvent extends Event {

    private final JSONObject data;

    public DebugEvent(JSONObject data) {
        addContextType("DebugEvent");
        this.data = data;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject obj = super.toJSONObject();
        ExtCLUtils.addJsonToJson(obj, "data", data);
        return obj;
    }
}
