// Stand-in for the CL library's session while a screen renders.
package com.netflix.cl.model.event.session.action;

import com.netflix.cl.model.AppView;
import com.netflix.cl.model.Exclusive;
import com.netflix.cl.model.TrackingInfo;
import com.netflix.cl.model.event.session.Session;
import com.netflix.cl.util.ExtCLUtils;

import org.json.JSONObject;

public class RenderNavigationLevel extends Session implements Exclusive {

    private final AppView view;
    private final TrackingInfo trackingInfo;
    private final String url;
    private final String referrer;
    private final Long timeToRender;
    private final Boolean isCached;
    private final String completionReason;

    public RenderNavigationLevel(AppView view, TrackingInfo trackingInfo, String url, String referrer, Long timeToRender, Boolean isCached, String completionReason) {
        addContextType("RenderNavigationLevel");
        this.view = view;
        this.trackingInfo = trackingInfo;
        this.url = url;
        this.referrer = referrer;
        this.timeToRender = timeToRender;
        this.isCached = isCached;
        this.completionReason = completionReason;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject obj = super.toJSONObject();
        ExtCLUtils.addObjectToJson(obj, "view", view);
        ExtCLUtils.addObjectToJson(obj, "trackingInfo", trackingInfo);
        ExtCLUtils.addStringToJson(obj, "url", url);
        ExtCLUtils.addStringToJson(obj, "referrer", referrer);
        ExtCLUtils.addObjectToJson(obj, "timeToRender", timeToRender);
        ExtCLUtils.addObjectToJson(obj, "isCached", isCached);
        ExtCLUtils.addStringToJson(obj, "completionReason", completionReason);
        return obj;
    }
}
