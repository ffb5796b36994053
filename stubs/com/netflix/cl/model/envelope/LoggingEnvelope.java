// Stand-in for the CL library's envelope: one batch of logged events with the contexts in force,
// as the logger hands it to its EventSender.
package com.netflix.cl.model.envelope;

import com.netflix.cl.model.context.CLContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoggingEnvelope {

    private final List<JSONObject> contexts = new ArrayList<>();
    private final List<JSONObject> events;

    public LoggingEnvelope(List<CLContext> contexts, List<JSONObject> events) throws JSONException {
        for (CLContext context : contexts) {
            this.contexts.add(context.toJSONObject());
        }
        this.events = new ArrayList<>(events);
    }

    public int getNumberOfEvents() {
        return events.size();
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("contexts", new JSONArray(contexts));
        obj.put("events", new JSONArray(events));
        return obj;
    }
}
