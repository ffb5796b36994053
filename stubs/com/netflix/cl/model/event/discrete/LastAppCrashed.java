// Stand-in for the CL library's event that reports the crash stored by the previous run.
package com.netflix.cl.model.event.discrete;

import com.netflix.cl.model.event.Event;
import com.netflix.cl.util.ExtCLUtils;

import org.json.JSONObject;

public class LastAppCrashed extends Event {

    private final String crash;

    public LastAppCrashed(String crash) {
        addContextType("LastAppCrashed");
        this.crash = crash;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject obj = super.toJSONObject();
        ExtCLUtils.addStringToJson(obj, "crash", crash);
        return obj;
    }
}
