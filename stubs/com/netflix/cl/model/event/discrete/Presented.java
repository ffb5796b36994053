// Stand-in for the CL library's a view was shown.
package com.netflix.cl.model.event.discrete;

import com.netflix.cl.model.AppView;
import com.netflix.cl.model.TrackingInfo;
import com.netflix.cl.model.event.Event;
import com.netflix.cl.util.ExtCLUtils;

import org.json.JSONObject;

public class Presented extends Event {

    private final AppView view;
    private final Boolean isHeadless;
    private final TrackingInfo trackingInfo;

    public Presented(AppView view, Boolean isHeadless, TrackingInfo trackingInfo) {
        addContextType("Presented");
        this.view = view;
        this.isHeadless = isHeadless;
        this.trackingInfo = trackingInfo;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject obj = super.toJSONObject();
        ExtCLUtils.addObjectToJson(obj, "view", view);
        ExtCLUtils.addObjectToJson(obj, "isHeadless", isHeadless);
        ExtCLUtils.addObjectToJson(obj, "trackingInfo", trackingInfo);
        return obj;
    }
}
