package tokens;

import encoding.EncodingFormat;
import encoding.KeyExchangeFactory;
import encoding.MessageObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user id token the server issues for a signed-in user: bound to one master token ({@link #matchesKey}),
 * valid until it expires.
 */
public final class TimeWindow {
    /** Serial number of the token. */
    public final long size;
    /** Serial number of the master token it is bound to. */
    public final long keySerial;
    public final String user;
    /** Renewal window start and expiration, in seconds; duration is their distance. */
    public final long startTime;
    public final long expires;
    public final long duration;
    public final String status;
    public final byte[] tokenData;
    public final byte[] signature;

    public TimeWindow(byte[] tokenData, byte[] signature) throws JSONException {
        JSONObject data = new JSONObject(new String(tokenData));
        this.tokenData = tokenData;
        this.signature = signature;
        this.size = data.getLong("serialnumber");
        this.keySerial = data.getLong("mtserialnumber");
        this.user = data.getString("user");
        this.startTime = data.getLong("renewalwindow");
        this.expires = data.getLong("expiration");
        this.duration = expires - startTime;
        this.status = "issued";
    }

    public static TimeWindow fromJson(JSONObject json) throws JSONException {
        return new TimeWindow(ResourceKey.decode(json, "tokendata"), ResourceKey.decode(json, "signature"));
    }

    /** The token as a message object: its token data and signature. */
    public MessageObject toWindowObject(KeyExchangeFactory factory, EncodingFormat format) {
        return new MessageObject(toJson());
    }

    public JSONObject toJson() {
        return ResourceKey.toJson(tokenData, signature);
    }

    public boolean matchesKey(ResourceKey key) {
        return key != null && key.length == keySerial;
    }

    public boolean isExpired(long nowMillis) {
        return nowMillis >= expires * 1000;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof TimeWindow && ((TimeWindow) obj).size == size && ((TimeWindow) obj).keySerial == keySerial;
    }

    @Override
    public int hashCode() {
        return (int) (size * 31 + keySerial);
    }
}
