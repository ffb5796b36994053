/* Stand-in for the maker's Volley fork (com.netflix.android.volley), not the real library: only the members the SDK calls, handing on to com.android.volley. */
package com.netflix.android.volley;

/** No connection could be made. */
public class NoConnectionError extends VolleyError {
    public NoConnectionError(Throwable cause) {
        super(cause);
    }
}
