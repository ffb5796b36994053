package com.netflix.mediaclient.service.logging.client.volley;

import android.content.Context;

import com.netflix.mediaclient.Log;

import app.drm.widevine.MslEnvironment;

import java.util.Map;

import app.callback.ResultCallback;

import overrides.EndpointOverride;

import params.LoggingParams;

import app.status.ErrorStatus;


public class LoggingEventsCLv2HttpsRequest extends ClientLoggingHttpsRequest {
    static String charsetName;
    static String constructedMessage;
    static String contentType;
    static String debugMessage;
    static String encodeErrorMessage;
    static String headerName;
    static String headerValue;
    static String logTag;
    static String overrideUrl;
    static String urlKey;
    public static char[] decodeTable;
    public final ResultCallback listener;
    public final String requestId;
    public final String payload;

    @Override
    public final Object getDataSource() {
        return LoggingParams.DEFAULT;
    }

    static {
        initStrings(false);
    }

    public LoggingEventsCLv2HttpsRequest(Context context, String id, String json, ResultCallback callback) {
        super(context);
        Log.debug(logTag, constructedMessage);
        this.listener = callback;
        this.requestId = id;
        this.payload = json;
    }

    // Reverses the XOR table obfuscation applied to string constants.
    public static String decode(String s) {
        if (decodeTable == null) {
            decodeTable = new char['翿'];
            char prev = '\u0003';
            for (int i = 0; i < decodeTable.length; i++) {
                prev = (char) ((prev + ((prev ^ i) + '\u001a')) % 63);
                decodeTable[i] = prev;
            }
        }
        char[] decoded = new char[s.length()];
        char[] strChars = s.toCharArray();
        for (int j = 0; j < s.length(); j++) {
            decoded[j] = (char) (decoded[j] + (strChars[j] ^ decodeTable[j]));
        }
        return new String(decoded);
    }

    @Override
    public final void onFailure(ErrorStatus error) {
        ResultCallback uploadListener = this.listener;
        if (uploadListener != null) {
            uploadListener.onFailure(this.requestId);
        }
    }

    @Override
    public final void onSuccess(String response) {
        ResultCallback uploadListener = this.listener;
        if (uploadListener != null) {
            uploadListener.onSuccess(this.requestId);
        }
    }

    @Override
    public final byte[] getBodyBytes() {
        return getBody();
    }

    @Override
    public final String getBodyType() {
        return contentType;
    }

    @Override
    public final byte[] getBody() {
        try {
            return this.payload.getBytes(charsetName);
        } catch (Exception e) {
            Log.errorFormatted(logTag, encodeErrorMessage, new Object[]{e});
            return null;
        }
    }

    @Override
    public final Map getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put(headerName, headerValue);
        return headers;
    }

    @Override
    public final String getContentType() {
        return contentType;
    }

    @Override
    public final void beforeLog() {
    }

    @Override
    public final String getBaseUrl() {
        Log.debug(logTag, debugMessage + EndpointOverride.enabled);
        if (EndpointOverride.enabled) {
            return overrideUrl;
        }
        return ((MslEnvironment) environment).getUrl(urlKey);
    }

    public static void initStrings(boolean init) {
        if (init) {
            initStrings(false);
        }
        constructedMessage = decode("");
        logTag = decode("");
        headerValue = decode("");
        overrideUrl = decode("");
        urlKey = decode("");
        headerName = decode("");
        contentType = decode("");
        charsetName = decode("");
        debugMessage = decode("");
        encodeErrorMessage = decode("");
    }
}
