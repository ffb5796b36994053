/* Stand-in for the maker's fork of org.json (com.netflix.android.org.json), not the real library: it hands on to org.json. */
package com.netflix.android.org.json;

public class JSONException extends org.json.JSONException {
    public JSONException(String message) {
        super(message);
    }
}
