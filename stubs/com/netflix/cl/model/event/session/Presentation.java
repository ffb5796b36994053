// Stand-in for the CL library's session while a view is shown.
package com.netflix.cl.model.event.session;

import com.netflix.cl.model.AppView;
import com.netflix.cl.model.TrackingInfo;
import com.netflix.cl.util.ExtCLUtils;

import org.json.JSONObject;

public class Presentation extends Session {

    private final AppView view;
    private final TrackingInfo trackingInfo;

    public Presentation(AppView view, TrackingInfo trackingInfo) {
        addContextType("Presentation");
        this.view = view;
        this.trackingInfo = trackingInfo;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject obj = super.toJSONObject();
        ExtCLUtils.addObjectToJson(obj, "view", view);
        ExtCLUtils.addObjectToJson(obj, "trackingInfo", trackingInfo);
        return obj;
    }
}
