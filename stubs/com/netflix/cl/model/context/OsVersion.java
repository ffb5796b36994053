// Stand-in for the CL library's OsVersion context (one of a kind: a new one replaces the old).
package com.netflix.cl.model.context;

import com.netflix.cl.model.Exclusive;
import com.netflix.cl.model.context.CLContext;
import com.netflix.cl.util.ExtCLUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OsVersion extends CLContext implements Exclusive {

    private final String version;

    public OsVersion(String version) {
        addContextType("OsVersion");
        this.version = version;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject obj = super.toJSONObject();
        ExtCLUtils.addObjectToJson(obj, "version", version);
        return obj;
    }
}
