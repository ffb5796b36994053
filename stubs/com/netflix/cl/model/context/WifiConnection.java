// Stand-in for the CL library's Wi-Fi network context.
package com.netflix.cl.model.context;

import com.netflix.cl.model.Exclusive;

public class WifiConnection extends CLContext implements Exclusive {

    public WifiConnection() {
        addContextType("WifiConnection");
    }
}
