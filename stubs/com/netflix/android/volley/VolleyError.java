/* Stand-in for the maker's Volley fork (com.netflix.android.volley), not the real library: only the members the SDK calls, handing on to com.android.volley. */
package com.netflix.android.volley;

public class VolleyError extends com.android.volley.VolleyError {
    public VolleyError() {
    }

    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }

    public VolleyError(NetworkResponse response) {
        super(response);
    }

    /** The fork's form of an error that volley's dispatcher raised. */
    static VolleyError of(com.android.volley.VolleyError error) {
        if (error instanceof VolleyError) {
            return (VolleyError) error;
        }
        com.android.volley.NetworkResponse r = error.networkResponse;
        NetworkResponse response = r == null ? null : new NetworkResponse(r.statusCode, r.data, r.headers, r.notModified);
        if (error instanceof com.android.volley.ServerError) {
            return new ServerError(response);
        }
        if (error instanceof com.android.volley.NoConnectionError) {
            return new NoConnectionError(error.getCause());
        }
        if (response != null) {
            return new VolleyError(response);
        }
        return new VolleyError(error.getCause() != null ? error.getCause() : error);
    }
}
