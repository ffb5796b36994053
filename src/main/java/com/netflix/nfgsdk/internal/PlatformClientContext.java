package com.netflix.nfgsdk.internal;

import android.content.Context;

/**
 * What the host game gives the platform: its Android context and the client version it reports.
 */
public class PlatformClientContext {
    private final Context context;
    private final String clientVersion;

    public PlatformClientContext(Context context, String clientVersion) {
        this.context = context;
        this.clientVersion = clientVersion;
    }

    /** The context the game passed in. */
    public Context getContext() {
        return context;
    }

    /** The application context, for work that outlives any screen. */
    public Context getAppContext() {
        return context.getApplicationContext();
    }

    public String getClientVersion() {
        return clientVersion;
    }
}
