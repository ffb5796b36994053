/* Stand-in for the maker's Volley fork (com.netflix.android.volley), not the real library: only the members the SDK calls, handing on to com.android.volley. */
package com.netflix.android.volley;

import java.util.concurrent.PriorityBlockingQueue;

/** Makes the dispatcher threads of a request queue. */
public abstract class NetworkDispatcherFactory {
    public abstract NetworkDispatcher a(PriorityBlockingQueue queue, Network network, Cache cache, ResponseDelivery delivery, String name);
}
