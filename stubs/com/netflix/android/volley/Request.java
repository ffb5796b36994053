/* Stand-in for the maker's Volley fork (com.netflix.android.volley), not the real library: only the members the SDK calls, handing on to com.android.volley. */
package com.netflix.android.volley;

import com.android.volley.Response.ErrorListener;

/**
 * A Volley request whose results come back in the fork's types: volley's dispatcher runs it, and its
 * errors reach {@link #deliverError(VolleyError)} as the fork's {@link VolleyError} subclasses.
 */
public abstract class Request<T> extends com.android.volley.Request<T> {

    public Request(int method, String url, ErrorListener listener) {
        super(method, url, listener);
    }

    /** Parses the response in the fork's types. */
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    @Override
    protected final com.android.volley.Response<T> parseNetworkResponse(com.android.volley.NetworkResponse response) {
        Response<T> parsed = parseNetworkResponse(new NetworkResponse(response.statusCode, response.data, response.headers, response.notModified));
        return parsed.isSuccess() ? com.android.volley.Response.success(parsed.result, parsed.cacheEntry)
                : com.android.volley.Response.<T>error(parsed.error);
    }

    /** Called with the failure in the fork's types. */
    public abstract void deliverError(VolleyError error);

    @Override
    public final void deliverError(com.android.volley.VolleyError error) {
        deliverError(VolleyError.of(error));
    }
}
