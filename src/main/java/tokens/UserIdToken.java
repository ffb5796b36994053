package tokens;

import encoding.EncodingFormat;
import encoding.MessageEncoder;
import encoding.MessageObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user id token the server issues for a signed-in user: bound to one master token ({@link #isBoundTo}),
 * valid until it expires.
 */
public final class UserIdToken {
    /** Serial number of the token. */
    public final long serialNumber;
    /** Serial number of the master token it is bound to. */
    public final long masterTokenSerial;
    public final String user;
    /** Renewal window start and expiration, in seconds; duration is their distance. */
    public final long startTime;
    public final long expires;
    public final long duration;
    public final String status;
    public final byte[] tokenData;
    public final byte[] signature;

    public UserIdToken(byte[] tokenData, byte[] signature) throws JSONException {
        JSONObject data = new JSONObject(new String(tokenData));
        this.tokenData = tokenData;
        this.signature = signature;
        this.serialNumber = data.getLong("serialnumber");
        this.masterTokenSerial = data.getLong("mtserialnumber");
        this.user = data.getString("user");
        this.startTime = data.getLong("renewalwindow");
        this.expires = data.getLong("expiration");
        this.duration = expires - startTime;
        this.status = "issued";
    }

    public static UserIdToken fromJson(JSONObject json) throws JSONException {
        return new UserIdToken(MasterToken.decode(json, "tokendata"), MasterToken.decode(json, "signature"));
    }

    /** The token as a message object: its token data and signature. */
    public MessageObject toMessageObject(MessageEncoder factory, EncodingFormat format) {
        return new MessageObject(toJson());
    }

    public JSONObject toJson() {
        return MasterToken.toJson(tokenData, signature);
    }

    public boolean isBoundTo(MasterToken key) {
        return key != null && key.serialNumber == masterTokenSerial;
    }

    public boolean isExpired(long nowMillis) {
        return nowMillis >= expires * 1000;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof UserIdToken && ((UserIdToken) obj).serialNumber == serialNumber && ((UserIdToken) obj).masterTokenSerial == masterTokenSerial;
    }

    @Override
    public int hashCode() {
        return (int) (serialNumber * 31 + masterTokenSerial);
    }
}
