/*
 * Parses a JSON string into a duration and a payload object. Bad input is logged and leaves the
 * defaults in place.
 */
package app.localpush;

import com.netflix.mediaclient.Log;

import org.json.JSONObject;

public final class LocalPushInfo {
    public long durationMs = 0;
    public JSONObject payloadJson = null;

    /**
     * A null string keeps durationMs at 0 and payloadJson at null. For
     * {"duration":5000,"payload":"{\"a\":1}"}, durationMs becomes 5000 and the payload is parsed
     * from the string form.
     */
    public LocalPushInfo(String jsonString) {
        if (jsonString != null) {
            try {
                JSONObject json = new JSONObject(jsonString);
                if (json.has("duration")) {
                    this.durationMs = json.optLong("duration");
                }
                if (json.has("payload")) {
                    this.payloadJson = json.optJSONObject("payload");
                    // optJSONObject returns null when "payload" holds text rather than an object,
                    // so the text is parsed as JSON instead.
                    if (this.payloadJson == null) {
                        String payloadStr = json.getString("payload");
                        this.payloadJson = new JSONObject(payloadStr);
                    }
                }
            } catch (Exception e) {
                Log.d("nf_push_localNotificationInfo", "can't parse local push payload");
            }
        }
    }
}
