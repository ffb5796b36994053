// Stand-in for the CL library's WebView provider context.
package com.netflix.cl.model.context.game.mobile;

import com.netflix.cl.model.Exclusive;
import com.netflix.cl.model.context.CLContext;
import com.netflix.cl.util.ExtCLUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidWebViewPackageInfo extends CLContext implements Exclusive {

    private final String packageName;
    private final String packageVersion;

    public AndroidWebViewPackageInfo(String packageName, String packageVersion) {
        addContextType("game.mobile.AndroidWebViewPackageInfo");
        this.packageName = packageName;
        this.packageVersion = packageVersion;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject obj = super.toJSONObject();
        ExtCLUtils.addStringToJson(obj, "packageName", packageName);
        ExtCLUtils.addStringToJson(obj, "packageVersion", packageVersion);
        return obj;
    }
}
