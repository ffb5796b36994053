// Stand-in for the CL library's games SDK version context.
package com.netflix.cl.model.context.game.mobile;

import com.netflix.cl.model.Exclusive;
import com.netflix.cl.model.context.CLContext;
import com.netflix.cl.util.ExtCLUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSdkVersion extends CLContext implements Exclusive {

    private final String sdkVersion;

    public GameSdkVersion(String sdkVersion) {
        addContextType("game.mobile.GameSdkVersion");
        this.sdkVersion = sdkVersion;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject obj = super.toJSONObject();
        ExtCLUtils.addStringToJson(obj, "sdkVersion", sdkVersion);
        return obj;
    }
}
