/* Stand-in for the maker's Volley fork (com.netflix.android.volley), not the real library: only the members the SDK calls, handing on to com.android.volley. */
package com.netflix.android.volley;

import java.util.Map;

public class NetworkResponse extends com.android.volley.NetworkResponse {
    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers, boolean notModified) {
        super(statusCode, data, headers, notModified);
    }
}
