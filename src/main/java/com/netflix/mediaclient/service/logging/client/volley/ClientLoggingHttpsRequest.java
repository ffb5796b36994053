/*
 * Builds low-priority logging requests that go out over HTTPS, with the target URL fixed once per
 * request in setup. setup stores the environment, asks the subclass for a base URL, appends the
 * string form of the data source, and caches a hash of the URL's host. Subclasses supply
 * getBaseUrl and beforeLog, and beforeLog runs before each debug log of the built URL and of the
 * response. The static strings are loaded by initStrings from the static initializer, through
 * LoggingEventsCLv2HttpsRequest.decode.
 */
package com.netflix.mediaclient.service.logging.client.volley;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.netflix.android.volley.Request;
import com.netflix.mediaclient.Log;
import com.netflix.mediaclient.service.webclient.volley.HttpsVolleyRequest;
import com.netflix.mediaclient.util.StringUtils;

import endpoints.EndpointConfig;

import app.drm.widevine.MslEnvironment;

public abstract class ClientLoggingHttpsRequest extends HttpsVolleyRequest<String> {
    static String alreadySetError;
    static String logTag;
    static String containedSeparator;
    static String defaultSeparator;
    static String responseMessage;
    static String urlBuiltMessage;
    public EndpointConfig environment;

    static {
        initStrings(false);
    }

    public abstract void beforeLog();

    public abstract String getBaseUrl();

    public ClientLoggingHttpsRequest(Context context) {
        super(context);
    }

    @Override
    public final void setup(MslEnvironment environment) {
        // The environment is stored before getBaseUrl is called because a subclass may read it to
        // resolve its URL, as the CLv2 HTTPS request does.
        this.environment = environment;
        String baseUrl = getBaseUrl();
        // setup may build the URL only once per request; a second call finds url already set and
        // throws.
        if (this.url != null) {
            throw new IllegalStateException(alreadySetError);
        }
        this.url = buildUrl(baseUrl);
        if (!TextUtils.isEmpty(this.url)) {
            String host = Uri.parse(this.url).getHost();
            if (host != null) {
                this.hostHashCode = host.hashCode();
                return;
            }
        }
        this.hostHashCode = 0;
    }

    @Override
    public final void onResponse(String response) {
        beforeLog();
        Log.debugFormatted(logTag, responseMessage, new Object[]{response});
    }

    public final String buildUrl(String baseUrl) {
        Object data = getDataSource();
        // A non-String data source is turned into text with toString; a null source gives null,
        // which leaves the base URL unchanged.
        String dataString = data instanceof String ? (String) data : data != null ? data.toString() : null;
        if (!StringUtils.isEmpty(dataString)) {
            baseUrl = baseUrl.contains("") ? baseUrl + containedSeparator + dataString : baseUrl + defaultSeparator + dataString;
        }
        beforeLog();
        Log.debugFormatted(logTag, urlBuiltMessage, new Object[]{baseUrl});
        return baseUrl;
    }

    @Override
    public final Request.Priority getPriority() {
        return Request.Priority.LOW;
    }

    /**
     * Passing true only adds a nested call with false, so both paths assign the same fields.
     */
    public static void initStrings(boolean init) {
        if (init) {
            initStrings(false);
        }
        alreadySetError = LoggingEventsCLv2HttpsRequest.decode("");
        logTag = LoggingEventsCLv2HttpsRequest.decode("");
        containedSeparator = LoggingEventsCLv2HttpsRequest.decode("");
        urlBuiltMessage = LoggingEventsCLv2HttpsRequest.decode("");
        responseMessage = LoggingEventsCLv2HttpsRequest.decode("");
        defaultSeparator = LoggingEventsCLv2HttpsRequest.decode("");
    }
}
