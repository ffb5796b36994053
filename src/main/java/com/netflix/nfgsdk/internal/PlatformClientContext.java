package com.netflix.nfgsdk.internal;

import android.content.Context;

import com.netflix.mediaclient.ui.api.SdkUiApi;

/**
 * What the host game gives the platform: its Android context and the client version it reports,
 * and the SDK's screens (set once they are made, as they are made with this context).
 */
public class PlatformClientContext {
    private final Context context;
    private final String clientVersion;
    private SdkUiApi sdkUiApi;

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

    public SdkUiApi sdkUiApi() {
        return sdkUiApi;
    }

    public void setSdkUiApi(SdkUiApi sdkUiApi) {
        this.sdkUiApi = sdkUiApi;
    }
}
