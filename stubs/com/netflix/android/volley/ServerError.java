/* Stand-in for the maker's Volley fork (com.netflix.android.volley), not the real library: only the members the SDK calls, handing on to com.android.volley. */
package com.netflix.android.volley;

/** The server answered with an error status. */
public class ServerError extends VolleyError {
    public ServerError(NetworkResponse response) {
        super(response);
    }
}
