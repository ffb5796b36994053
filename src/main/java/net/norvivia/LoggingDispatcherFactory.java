/*
 * Supplies network dispatchers, logging each dispatcher's name at verbose level before creating a
 * plain NetworkDispatcher with the given queue, network, cache and delivery. The log tag and
 * message are set by initLogStrings when the class loads, using HttpConnection's helper.
 */
package net.norvivia;

import com.netflix.android.volley.Cache;
import com.netflix.android.volley.Network;
import com.netflix.android.volley.NetworkDispatcher;
import com.netflix.android.volley.NetworkDispatcherFactory;
import com.netflix.android.volley.ResponseDelivery;
import com.netflix.mediaclient.Log;

import java.util.concurrent.PriorityBlockingQueue;

public final class LoggingDispatcherFactory extends NetworkDispatcherFactory {
    static String logMessage;
    static String logTag;

    static {
        initLogStrings(false);
    }

    @Override
    public final NetworkDispatcher a(PriorityBlockingQueue priorityBlockingQueue, Network network, Cache cache, ResponseDelivery responseDelivery, String name) {
        Object[] args = new Object[1];
        args[0] = name;
        Log.verboseFormatted(logTag, logMessage, args);
        return new NetworkDispatcher(priorityBlockingQueue, network, cache, responseDelivery, name);
    }

    public static void initLogStrings(boolean initialized) {
        // True triggers a single nested call with false; the tag and message are set in both
        // cases.
        if (initialized) {
            initLogStrings(false);
        }
        logTag = HttpConnection.decodeString("");
        logMessage = HttpConnection.decodeString("");
    }
}
