/*
 * Wraps an optional JSON string as an object and renders it under a fixed key with a prefix. Its
 * labels are static strings, decoded through XorStringDecoder when the class loads.
 */
package app.pushpayload;

import com.netflix.mediaclient.Log;
import com.netflix.mediaclient.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushPayload {
    public JSONObject json;

    /**
     * A null or empty string leaves json null without parsing. Malformed text throws JSONException
     * to the caller.
     */
    public PushPayload(String jsonString) throws JSONException {
        if (StringUtils.isEmpty(jsonString)) {
            return;
        }
        this.json = new JSONObject(jsonString);
    }

    @Override
    public final String toString() {
        try {
            StringBuilder sb = new StringBuilder(payloadPrefix);
            JSONObject wrapper = new JSONObject();
            wrapper.put(payloadKey, this.json);
            sb.append(wrapper.toString());
            return sb.toString();
        } catch (Throwable t) {
            Log.error(logTag, logMessage, t);
            return null;
        }
    }

    static String payloadPrefix;
    static String payloadKey;
    static String logTag;
    static String logMessage;

    /**
     * With clear true, the false pass runs first and then the four labels are decoded again the
     * same way.
     */
    public static void initStrings(boolean clear) {
        if (clear) {
            initStrings(false);
        }
        logTag = XorStringDecoder.decode("");
        payloadPrefix = XorStringDecoder.decode("");
        payloadKey = XorStringDecoder.decode("");
        logMessage = XorStringDecoder.decode("");
    }

    static {
        initStrings(false);
    }
}
