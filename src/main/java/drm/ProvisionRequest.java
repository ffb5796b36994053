/*
 * Concrete HttpPostTask for a DRM provisioning request. The URL comes from the DrmRequestContext,
 * and the body is a JSON object that holds the request data as a string under payloadKey, sent
 * with one fixed header. Handling of the response is left to the ProvisionCallback passed to the
 * constructor.
 */
package drm;

import com.netflix.mediaclient.Log;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import provision.DrmRequestContext;

public final class ProvisionRequest extends HttpPostTask {
    static String encodeErrorMessage;
    static String headerName;
    static String headerValue;
    static String requestLogTag;
    static String payloadKey;
    static String requestLogMessage;

    static {
        initStrings(false);
    }

    public ProvisionRequest(DrmRequestContext request, ProvisionCallback callback) {
        super(request, callback);
        Log.debug(requestLogTag, requestLogMessage);
    }

    public static void initStrings(boolean decode) {
        if (decode) {
            initStrings(false);
        }
        payloadKey = DrmRetryGate.decode("");
        requestLogTag = DrmRetryGate.decode("");
        headerName = DrmRetryGate.decode("");
        requestLogMessage = DrmRetryGate.decode("");
        encodeErrorMessage = DrmRetryGate.decode("");
        headerValue = DrmRetryGate.decode("");
    }

    @Override
    public final String getUrl() {
        return request.getUrl();
    }

    @Override
    public final void prepareRequest(HttpPost post) {
        post.setHeader(headerName, headerValue);
        JSONObject jsonRequest = new JSONObject();
        try {
            // The request bytes become a String in the platform default charset.
            jsonRequest.put(payloadKey, new String(request.getData()));
            // The entity is built with StringEntity's default charset, from the JSON text.
            post.setEntity(new StringEntity(jsonRequest.toString()));
        } catch (JSONException e) {
            Object[] args = new Object[1];
            args[0] = e;
            Log.errorFormatted(requestLogTag, encodeErrorMessage, args);
        } catch (UnsupportedEncodingException e) {
            Object[] args = new Object[1];
            args[0] = e;
            Log.errorFormatted(requestLogTag, encodeErrorMessage, args);
        }
    }
}
