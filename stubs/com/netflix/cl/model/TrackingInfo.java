// Stand-in for the CL library's tracking info: what an event carries about where its item came from.
package com.netflix.cl.model;

import org.json.JSONObject;

public interface TrackingInfo {
    JSONObject toJSONObject();
}
