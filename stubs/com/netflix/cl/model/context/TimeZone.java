// Stand-in for the CL library's time-zone offset context.
package com.netflix.cl.model.context;

import com.netflix.cl.model.Exclusive;
import com.netflix.cl.util.ExtCLUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeZone extends CLContext implements Exclusive {

    private final Long utcOffset;

    public TimeZone(Long utcOffset) {
        addContextType("TimeZone");
        this.utcOffset = utcOffset;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject obj = super.toJSONObject();
        ExtCLUtils.addObjectToJson(obj, "utcOffset", utcOffset);
        return obj;
    }
}
