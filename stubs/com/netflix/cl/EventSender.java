// Stand-in for the CL library's hand-off: the logger gives each envelope of events to the sender the
// host registered, which uploads it.
package com.netflix.cl;

import com.netflix.cl.model.envelope.LoggingEnvelope;

public interface EventSender {
    void send(LoggingEnvelope envelope);
}
