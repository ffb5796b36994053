// Stand-in for the CL library's sender: the logger hands each batch of events to it for upload.
package com.netflix.cl;

import com.netflix.cl.model.envelope.LoggingEnvelope;

public interface EventSender {
    void send(LoggingEnvelope envelope);
}
