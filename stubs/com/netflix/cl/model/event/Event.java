// Stand-in for the CL library's event base: what the logger logs. Its JSON never throws.
package com.netflix.cl.model.event;

import com.netflix.cl.model.Data;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Event extends Data {

    @Override
    public JSONObject toJSONObject() {
        try {
            return super.toJSONObject();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
