// Stand-in for the CL library's session of the selected profile.
package com.netflix.cl.model.event.session;

import com.netflix.cl.model.Exclusive;
import com.netflix.cl.util.ExtCLUtils;

import org.json.JSONObject;

public class ProfileGuid extends Session implements Exclusive {

    private final String profileGuid;

    public ProfileGuid(String profileGuid) {
        addContextType("ProfileGuid");
        this.profileGuid = profileGuid;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject obj = super.toJSONObject();
        ExtCLUtils.addStringToJson(obj, "profileGuid", profileGuid);
        return obj;
    }
}
