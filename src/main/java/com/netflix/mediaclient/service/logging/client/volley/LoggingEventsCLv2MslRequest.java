/*
 * Sends a logging JSON payload as an MSL request instead of plain HTTPS, and reports the outcome
 * to a ResultCallback by request id. buildRequest gets the endpoint from the MSL client's settings
 * using urlKey, and builds an MslRequest from the payload bytes and the given url. It then wraps
 * an HttpRequest in an MslExchange, sends it through the client's transport, and runs it with an
 * MslRequestExecutor. The exchange is released in a finally block, so this happens whether
 * execution returns or throws. The response body is only logged; callers learn of success or
 * failure, not of the body.
 */
package com.netflix.mediaclient.service.logging.client.volley;

import com.netflix.android.volley.Request;
import com.netflix.mediaclient.Log;

import app.drm.msl.MslSessionManager;

import envelope.AbstractEnvelopeBuilder;

import http.MslRequestExecutor;
import http.HttpRequest;
import http.HttpResult;
import http.RequestExecutor;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.callback.ResultCallback;

import app.msl.MslClientBase;
import app.msl.MslEventListener;
import app.msl.MslExchange;
import app.msl.MslRequest;
import app.msl.MslRequestBuilder;

import params.LoggingParams;

import config.MslClientSettings;

import app.status.ErrorStatus;

import tracking.MslCallTracker;


class LoggingEventsCLv2MslRequest extends ClientLoggingMslRequest<String> {
    static String constructedMessage;
    static String contentType;
    static String contentTypeHeader;
    static String logTag;
    static String responsePrefix;
    static String urlKey;
    public final Map extraHeaders;
    public final ResultCallback listener;
    public final String requestId;
    public final String payload;

    static {
        initStrings(false);
    }

    public LoggingEventsCLv2MslRequest(String id, String json, Map headers, ResultCallback callback) {
        Log.debug(logTag, constructedMessage);
        this.listener = callback;
        this.requestId = id;
        this.payload = json;
        this.extraHeaders = headers;
        getMslHeaders();
    }

    @Override
    public final void prepareRequest() {
    }

    @Override
    public final HttpResult buildRequest(byte[] data, Map headers, String url, AbstractEnvelopeBuilder builder) throws MalformedURLException {
        // The request client is assumed to be an MslClientBase; any other MslEventListener makes
        // the cast throw ClassCastException.
        MslEventListener eventTracker = this.getRequestClient();
        List emptyList = Collections.emptyList();
        MslClientBase mslClient = (MslClientBase) eventTracker;
        RequestExecutor executor = new MslRequestExecutor(mslClient);
        Boolean followRedirects = Boolean.FALSE;
        // The endpoint used for the HttpRequest is resolved separately from the url parameter,
        // which goes only into the MslRequest.
        URL endpoint = new URL(((MslClientSettings) ((MslSessionManager) mslClient.callback).urlBuilder.settings).endpoints.resolve(urlKey));
        MslRequest request = new MslRequestBuilder().setCacheEntry(builder).setContext(mslClient).setBytes(data).setUrl(url).setFollowRedirects(followRedirects).setEnabled(true).setCached(true).build();
        MslExchange exchange = new MslExchange();
        HttpRequest httpRequest = new HttpRequest(mslClient.callback, mslClient.store, endpoint, headers, null, emptyList);
        exchange.request = httpRequest;
        // The exchange's call is set by send before execute runs, so execute works on an exchange
        // that has already been dispatched.
        exchange.call = mslClient.transport.send(mslClient.mslClient, request, httpRequest);
        try {
            return executor.execute(exchange);
        } finally {
            MslCallTracker.release(exchange);
        }
    }

    @Override
    public final void onFailure(ErrorStatus error) {
        // With a null listener the outcome is dropped, and only the request id is passed on; the
        // error status itself is not forwarded.
        ResultCallback uploadListener = this.listener;
        if (uploadListener != null) {
            uploadListener.onFailure(this.requestId);
        }
    }

    @Override
    public final void onSuccess(String response) {
        // The response string is not passed on; the listener gets only the id.
        ResultCallback uploadListener = this.listener;
        if (uploadListener != null) {
            uploadListener.onSuccess(this.requestId);
        }
    }

    @Override
    public final String getPayload() {
        return this.payload;
    }

    @Override
    public final String getContentType() {
        return contentType;
    }

    @Override
    public final Request.Priority getPriority() {
        return Request.Priority.LOW;
    }

    @Override
    public final Object getDataSource() {
        return LoggingParams.DEFAULT;
    }

    @Override
    public final void parseBody(byte[] body) {
        // The body is turned into a String with the platform default charset, and only when
        // logging is enabled, so no string is built otherwise.
        if (Log.enabled) {
            Log.verbose(logTag, responsePrefix + new String(body));
        }
    }

    @Override
    public final Map getMslHeaders() {
        // Headers are layered in order: base MSL headers, then content type, then caller extras.
        // Because extras are put last, an extra entry whose key equals contentTypeHeader replaces
        // the content type set here. A null or empty extras map skips the loop.
        Map<String, String> headers = super.getMslHeaders();
        headers.put(contentTypeHeader, contentType);
        if (!(this.extraHeaders == null || this.extraHeaders.isEmpty())) {
            for (String key : (Set<String>) this.extraHeaders.keySet()) {
                headers.put(key, (String) this.extraHeaders.get(key));
            }
        }
        return headers;
    }

    /**
     * Passing true only adds a nested call with false, so both paths assign the same six fields.
     */
    public static void initStrings(boolean init) {
        if (init) {
            initStrings(false);
        }
        constructedMessage = LoggingEventsCLv2HttpsRequest.decode("");
        contentTypeHeader = LoggingEventsCLv2HttpsRequest.decode("");
        urlKey = LoggingEventsCLv2HttpsRequest.decode("");
        logTag = LoggingEventsCLv2HttpsRequest.decode("");
        contentType = LoggingEventsCLv2HttpsRequest.decode("");
        responsePrefix = LoggingEventsCLv2HttpsRequest.decode("");
    }
}
