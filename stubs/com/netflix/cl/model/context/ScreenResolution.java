// Stand-in for the CL library's screen-size context, in pixels.
package com.netflix.cl.model.context;

import com.netflix.cl.model.Exclusive;
import com.netflix.cl.util.ExtCLUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenResolution extends CLContext implements Exclusive {

    private final long width;
    private final long height;

    public ScreenResolution(long width, long height) {
        addContextType("ScreenResolution");
        this.width = width;
        this.height = height;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject obj = super.toJSONObject();
        ExtCLUtils.addObjectToJson(obj, "width", width);
        ExtCLUtils.addObjectToJson(obj, "height", height);
        return obj;
    }
}
