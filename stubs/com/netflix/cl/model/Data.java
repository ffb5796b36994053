// Stand-in for the client-logging (CL) library's model root: every event, context and value
// object of the CL model is Data and serialises itself to JSON.
package com.netflix.cl.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Data {

    private final List<String> types = new ArrayList<>();

    /** Each class of a hierarchy adds its own type name; the last one added is the most specific. */
    protected void addContextType(String type) {
        types.add(type);
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject obj = new JSONObject();
        if (!types.isEmpty()) {
            obj.put("type", types.get(types.size() - 1));
            obj.put("types", new JSONArray(types));
        }
        return obj;
    }
}
