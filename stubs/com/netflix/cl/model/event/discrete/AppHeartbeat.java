// Stand-in for the CL library's app heartbeat event.
package com.netflix.cl.model.event.discrete;

import com.netflix.cl.model.event.Event;

public class AppHeartbeat extends Event {

    public AppHeartbeat() {
        addContextType("AppHeartbeat");
    }
}
