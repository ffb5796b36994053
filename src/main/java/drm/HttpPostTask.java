/*
 * Base AsyncTask that POSTs to a URL chosen by a subclass and hands the response body to a
 * ProvisionCallback. doInBackground builds a DefaultHttpClient and lets the subclass supply the
 * URL and the entity through getUrl and prepareRequest. It then applies fixed connect and socket
 * timeouts and executes the request. Only status 200 yields a body. A 400 calls onBadRequest
 * instead of onResponse, and any other status or IO failure ends in onResponse(null). Both
 * callbacks run on the background thread, not the main thread.
 */
package drm;

import android.os.AsyncTask;

import com.netflix.mediaclient.Log;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import provision.DrmRequestContext;

public abstract class HttpPostTask extends AsyncTask<Void, Void, byte[]> {
    public final int connectTimeoutMs;
    public final ProvisionCallback callback;
    public final DrmRequestContext request;
    public final int socketTimeoutMs;

    public HttpPostTask(DrmRequestContext request, ProvisionCallback callback) {
        // Timeouts are in milliseconds: 5000 to connect and 3000 for each socket read.
        this.connectTimeoutMs = 5000;
        this.socketTimeoutMs = 3000;
        this.request = request;
        this.callback = callback;
    }

    /**
     * Called once per run, before prepareRequest receives the HttpPost.
     */
    public abstract String getUrl();

    static String ioErrorMessage;
    static String logTag;
    static String nullResponseMessage;
    /**
     * Subclasses set headers and body here; the base class adds neither.
     */
    public abstract void prepareRequest(HttpPost post);
    static String protocolErrorMessage;
    static String socketTimeoutMessage;
    static String badRequestPrefix;
    static String unexpectedStatusPrefix;
    static String connectTimeoutMessage;
    static String requestLogPrefix;
    static String responseLengthPrefix;

    static {
        initStrings(false);
    }

    public static void initStrings(boolean decode) {
        if (decode) {
            initStrings(false);
        }
        protocolErrorMessage = DrmRetryGate.decode("");
        unexpectedStatusPrefix = DrmRetryGate.decode("");
        responseLengthPrefix = DrmRetryGate.decode("");
        ioErrorMessage = DrmRetryGate.decode("");
        requestLogPrefix = DrmRetryGate.decode("");
        nullResponseMessage = DrmRetryGate.decode("");
        badRequestPrefix = DrmRetryGate.decode("");
        logTag = DrmRetryGate.decode("");
        connectTimeoutMessage = DrmRetryGate.decode("");
        socketTimeoutMessage = DrmRetryGate.decode("");
    }

    @Override
    public byte[] doInBackground(Void... params) {
        // Stays null unless a 200 body is read, and that value is what the callback sees.
        byte[] responseBody = null;
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(getUrl());
        prepareRequest(httpPost);
        HttpParams httpParams = httpclient.getParams();
        // Set on the client's params after prepareRequest, so they apply to this execute call.
        HttpConnectionParams.setConnectionTimeout(httpParams, this.connectTimeoutMs);
        HttpConnectionParams.setSoTimeout(httpParams, this.socketTimeoutMs);
        if (Log.isEnabled()) {
            String message = new StringBuilder(requestLogPrefix).append(httpPost.getRequestLine()).toString();
            Log.debug(logTag, message);
        }
        try {
            HttpResponse response = httpclient.execute(httpPost);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                responseBody = EntityUtils.toByteArray(response.getEntity());
            } else if (statusCode == 400) {
                if (Log.isEnabled()) {
                    Log.debug(logTag, new StringBuilder(badRequestPrefix).append(statusCode).toString());
                }
                if (this.callback != null) {
                    this.callback.onBadRequest();
                }
                return responseBody;
            } else {
                if (Log.isEnabled()) {
                    Log.debug(logTag, new StringBuilder(unexpectedStatusPrefix).append(statusCode).toString());
                }
            }
        } catch (ConnectTimeoutException ioError) {
            Object[] args = new Object[1];
            args[0] = ioError;
            Log.errorFormatted(logTag, connectTimeoutMessage, args);
        } catch (SocketTimeoutException ioError2) {
            Object[] args2 = new Object[1];
            args2[0] = ioError2;
            Log.errorFormatted(logTag, socketTimeoutMessage, args2);
        } catch (ClientProtocolException ioError3) {
            Object[] args3 = new Object[1];
            args3[0] = ioError3;
            Log.errorFormatted(logTag, protocolErrorMessage, args3);
        } catch (IOException ioError4) {
            Object[] args4 = new Object[1];
            args4[0] = ioError4;
            Log.errorFormatted(logTag, ioErrorMessage, args4);
        }
        if (responseBody != null) {
            String message = new StringBuilder(responseLengthPrefix).append(responseBody.length).toString();
            Log.debug(logTag, message);
        } else {
            Log.error(logTag, nullResponseMessage);
        }
        // A null callback is allowed; otherwise onResponse gets the 200 body, or null for any
        // other status except 400 and for any caught IO failure.
        if (this.callback != null) {
            this.callback.onResponse(responseBody);
        }
        return responseBody;
    }
}
