/* Stand-in for the maker's Volley fork (com.netflix.android.volley), not the real library: only the members the SDK calls, handing on to com.android.volley. */
package com.netflix.android.volley;

import java.util.concurrent.PriorityBlockingQueue;

/** A named thread that takes requests from the queue and runs them on the network. */
public class NetworkDispatcher extends com.android.volley.NetworkDispatcher {
    public NetworkDispatcher(PriorityBlockingQueue queue, Network network, Cache cache, ResponseDelivery delivery, String name) {
        super(queue, network, cache, delivery);
        setName(name);
    }
}
