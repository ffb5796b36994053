// Stand-in for the CL library's WebView provider context: its package and version.
package com.netflix.cl.model.context.game.mobile;

import com.netflix.cl.model.Exclusive;
import com.netflix.cl.model.context.CLContext;
import com.netflix.cl.util.ExtCLUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidWebViewPackageInfo extends CLContext implements Exclusive {

    private final String packageName;
    private final String version;

    public AndroidWebViewPackageInfo(String packageName, String version) {
        addContextType("game.mobile.AndroidWebViewPackageInfo");
        this.packageName = packageName;
        this.version = version;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject obj = super.toJSONObject();
        ExtCLUtils.addObjectToJson(obj, "packageName", packageName);
        ExtCLUtils.addObjectToJson(obj, "version", version);
        return obj;
    }
}
