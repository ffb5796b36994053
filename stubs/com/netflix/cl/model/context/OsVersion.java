// Stand-in for the CL library's OS version context.
package com.netflix.cl.model.context;

import com.netflix.cl.model.Exclusive;
import com.netflix.cl.util.ExtCLUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OsVersion extends CLContext implements Exclusive {

    private final String osVersion;

    public OsVersion(String osVersion) {
        addContextType("OsVersion");
        this.osVersion = osVersion;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject obj = super.toJSONObject();
        ExtCLUtils.addStringToJson(obj, "osVersion", osVersion);
        return obj;
    }
}
