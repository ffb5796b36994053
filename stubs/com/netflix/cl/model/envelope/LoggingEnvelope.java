// Stand-in for the CL library's upload unit: the events logged since the last send, each with the
// contexts that were current when it was logged, and the time the envelope was made. The SDK
// re-stamps that time when it re-sends a stored envelope, reading it under a key that is one of its
// hidden strings; those compute to "", so the stand-in writes the time under "".
package com.netflix.cl.model.envelope;

import com.netflix.cl.model.event.Event;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class LoggingEnvelope {

    private final List<JSONObject> events = new ArrayList<>();
    private final long time = System.currentTimeMillis();

    /** Adds an event with the JSON of the contexts current when it was logged. */
    public void addEvent(Event event, List<JSONObject> contexts) {
        JSONObject json = event.toJSONObject();
        try {
            json.put("contexts", new JSONArray(contexts));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        events.add(json);
    }

    public int getNumberOfEvents() {
        return events.size();
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("", time);
        obj.put("events", new JSONArray(events));
        return obj;
    }
}
