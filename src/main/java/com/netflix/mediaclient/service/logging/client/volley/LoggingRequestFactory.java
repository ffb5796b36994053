/*
 * Chooses the transport for a logging upload. It builds a plain HTTPS request when the data agent
 * is not ready or an endpoint override is on. Otherwise it builds an MSL request tied to the
 * user's credential registry, looked up by uuid. When no registry exists it logs a warning and
 * still returns the MSL request, but without credentials.
 */
package com.netflix.mediaclient.service.logging.client.volley;

import android.content.Context;

import com.netflix.mediaclient.Log;
import com.netflix.mediaclient.service.msl.MSLUserCredentialRegistry;
import com.netflix.mediaclient.service.msl.volley.MSLVolleyRequest;
import com.netflix.mediaclient.service.user.UserAgent;
import com.netflix.mediaclient.servicemgr.NetflixDataRequest;

import app.drm.msl.DataAgent;

import java.util.Map;

import overrides.EndpointOverride;

import app.callback.ResultCallback;

public final class LoggingRequestFactory {
    static String debugMessage;
    static String errorMessage;
    static String errorTag;
    static String logTag;
    public final DataAgent serviceProvider;
    public final UserAgent userAgent;

    static {
        initStrings(false);
    }

    public LoggingRequestFactory(DataAgent serviceProvider, UserAgent userAgent) {
        this.serviceProvider = serviceProvider;
        this.userAgent = userAgent;
    }

    public final NetflixDataRequest createRequest(Context context, String uuid, String id, String json, Map extraHeaders, ResultCallback callback) {
        Log.debug(logTag, debugMessage + EndpointOverride.enabled);
        // For example, ready=true with override=false takes the MSL path. ready=false, or
        // override=true, returns the HTTPS request, and extraHeaders are ignored on that path.
        if (!this.serviceProvider.isReady() || EndpointOverride.enabled) {
            return new LoggingEventsCLv2HttpsRequest(context, id, json, callback);
        }
        MSLVolleyRequest request = new LoggingEventsCLv2MslRequest(id, json, extraHeaders, callback);
        MSLUserCredentialRegistry msl = this.userAgent.getMSLUserCredentialRegistry(uuid);
        // The request is returned with its credentialRegistry left unset, so it still goes out,
        // only without user credentials.
        if (msl == null) {
            Log.warnFormatted(errorTag, errorMessage, new Object[]{uuid});
            return request;
        }
        request.credentialRegistry = msl;
        return request;
    }

    /**
     * Passing true only adds a nested call with false, so both paths assign the same four fields.
     */
    public static void initStrings(boolean init) {
        if (init) {
            initStrings(false);
        }
        debugMessage = LoggingEventsCLv2HttpsRequest.decode("");
        logTag = LoggingEventsCLv2HttpsRequest.decode("");
        errorMessage = LoggingEventsCLv2HttpsRequest.decode("");
        errorTag = LoggingEventsCLv2HttpsRequest.decode("");
    }
}
