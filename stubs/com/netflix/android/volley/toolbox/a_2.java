/* Stand-in for the maker's Volley fork (com.netflix.android.volley), not the real library: only the members the SDK calls, handing on to com.android.volley. */
package com.netflix.android.volley.toolbox;

public final class a_2 {
    private a_2() {
    }

    /** Joins a text and a value, as log lines are built. */
    public static String a(String text, Object value) {
        return text + value;
    }
}
