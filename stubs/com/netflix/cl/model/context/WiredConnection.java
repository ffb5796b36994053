// Stand-in for the CL library's wired network context.
package com.netflix.cl.model.context;

import com.netflix.cl.model.Exclusive;

public class WiredConnection extends CLContext implements Exclusive {

    public WiredConnection() {
        addContextType("WiredConnection");
    }
}
