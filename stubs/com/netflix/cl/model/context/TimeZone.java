// Stand-in for the CL library's TimeZone context (one of a kind: a new one replaces the old).
package com.netflix.cl.model.context;

import com.netflix.cl.model.Exclusive;
import com.netflix.cl.model.context.CLContext;
import com.netflix.cl.util.ExtCLUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeZone extends CLContext implements Exclusive {

    private final long offsetMillis;

    public TimeZone(long offsetMillis) {
        addContextType("TimeZone");
        this.offsetMillis = offsetMillis;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject obj = super.toJSONObject();
        ExtCLUtils.addObjectToJson(obj, "offsetMillis", offsetMillis);
        return obj;
    }
}
