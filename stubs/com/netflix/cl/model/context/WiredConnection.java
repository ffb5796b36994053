// Stand-in for the CL library's WiredConnection context: present while the device is online over it.
package com.netflix.cl.model.context;

import com.netflix.cl.model.Exclusive;

public class WiredConnection extends CLContext implements Exclusive {

    public WiredConnection() {
        addContextType("WiredConnection");
    }
}
