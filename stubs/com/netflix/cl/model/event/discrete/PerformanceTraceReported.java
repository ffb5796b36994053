// Stand-in for the CL library's performance trace event: trace details with start and end times.
package com.netflix.cl.model.event.discrete;

import com.netflix.cl.model.event.Event;
import com.netflix.cl.util.ExtCLUtils;

import org.json.JSONObject;

public class PerformanceTraceReported extends Event {

    private final JSONObject details;
    private final Long startTime;
    private final Long endTime;

    public PerformanceTraceReported(JSONObject details, Long startTime, Long endTime) {
        addContextType("PerformanceTraceReported");
        this.details = details;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject obj = super.toJSONObject();
        ExtCLUtils.addJsonToJson(obj, "details", details);
        ExtCLUtils.addObjectToJson(obj, "startTime", startTime);
        ExtCLUtils.addObjectToJson(obj, "endTime", endTime);
        return obj;
    }
}
