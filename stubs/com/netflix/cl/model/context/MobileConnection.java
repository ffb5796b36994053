// Stand-in for the CL library's MobileConnection context: present while the device is online over it.
package com.netflix.cl.model.context;

import com.netflix.cl.model.Exclusive;

public class MobileConnection extends CLContext implements Exclusive {

    public MobileConnection() {
        addContextType("MobileConnection");
    }
}
