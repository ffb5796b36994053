// Stand-in for the CL library's game.mobile.GameSdkVersion context (one of a kind: a new one replaces the old).
package com.netflix.cl.model.context.game.mobile;

import com.netflix.cl.model.Exclusive;
import com.netflix.cl.model.context.CLContext;
import com.netflix.cl.util.ExtCLUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSdkVersion extends CLContext implements Exclusive {

    private final String version;

    public GameSdkVersion(String version) {
        addContextType("game.mobile.GameSdkVersion");
        this.version = version;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject obj = super.toJSONObject();
        ExtCLUtils.addObjectToJson(obj, "version", version);
        return obj;
    }
}
