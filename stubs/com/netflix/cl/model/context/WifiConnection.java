// Stand-in for the CL library's WifiConnection context: present while the device is online over it.
package com.netflix.cl.model.context;

import com.netflix.cl.model.Exclusive;

public class WifiConnection extends CLContext implements Exclusive {

    public WifiConnection() {
        addContextType("WifiConnection");
    }
}
