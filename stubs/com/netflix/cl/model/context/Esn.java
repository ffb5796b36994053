// Stand-in for the CL library's Esn context (one of a kind: a new one replaces the old).
package com.netflix.cl.model.context;

import com.netflix.cl.model.Exclusive;
import com.netflix.cl.model.context.CLContext;
import com.netflix.cl.util.ExtCLUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Esn extends CLContext implements Exclusive {

    private final String esn;

    public Esn(String esn) {
        addContextType("Esn");
        this.esn = esn;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject obj = super.toJSONObject();
        ExtCLUtils.addObjectToJson(obj, "esn", esn);
        return obj;
    }
}
