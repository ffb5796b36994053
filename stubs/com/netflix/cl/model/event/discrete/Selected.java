// Stand-in for the CL library's a view was selected.
package com.netflix.cl.model.event.discrete;

import com.netflix.cl.model.AppView;
import com.netflix.cl.model.CommandValue;
import com.netflix.cl.model.TrackingInfo;
import com.netflix.cl.model.event.Event;
import com.netflix.cl.util.ExtCLUtils;

import org.json.JSONObject;

public class Selected extends Event {

    private final AppView view;
    private final AppView parentView;
    private final CommandValue command;
    private final TrackingInfo trackingInfo;

    public Selected(AppView view, AppView parentView, CommandValue command, TrackingInfo trackingInfo) {
        addContextType("Selected");
        this.view = view;
        this.parentView = parentView;
        this.command = command;
        this.trackingInfo = trackingInfo;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject obj = super.toJSONObject();
        ExtCLUtils.addObjectToJson(obj, "view", view);
        ExtCLUtils.addObjectToJson(obj, "parentView", parentView);
        ExtCLUtils.addObjectToJson(obj, "command", command);
        ExtCLUtils.addObjectToJson(obj, "trackingInfo", trackingInfo);
        return obj;
    }
}
