// Stand-in for the CL library's session base: an event that the logger starts and ends; its JSON
// is logged once when it starts and once when it ends.
package com.netflix.cl.model.event.session;

import com.netflix.cl.model.event.Event;

public abstract class Session extends Event {
}
