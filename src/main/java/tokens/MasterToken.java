package tokens;

import encoding.EncodingFormat;
import encoding.MessageEncoder;
import encoding.MessageObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Base64;

/**
 * The master token the server issues at key exchange: the device's session with the server. Its token
 * data is signed by the server and carries, encrypted for the server only, the session keys; its plain
 * fields say until when it may be used (expires) and from when it should be renewed (startTime).
 */
public final class MasterToken {
    /** Serial number of the token. */
    public final long serialNumber;
    /** Sequence number: grows with each renewal. */
    public final long sequenceNumber;
    /** The identity (device id) the token was issued to. */
    public final String identity;
    /** Issue time, renewal window start and expiration, in seconds. */
    public final long timestamp;
    public final long startTime;
    public final long expires;
    /** The key exchange scheme that made the session keys. */
    public final String scheme;
    public final String status;
    public final byte[] tokenData;
    public final byte[] signature;

    public MasterToken(byte[] tokenData, byte[] signature) throws JSONException {
        JSONObject data = new JSONObject(new String(tokenData));
        this.tokenData = tokenData;
        this.signature = signature;
        this.serialNumber = data.getLong("serialnumber");
        this.sequenceNumber = data.getLong("sequencenumber");
        this.identity = data.getString("identity");
        this.timestamp = data.getLong("issued");
        this.startTime = data.getLong("renewalwindow");
        this.expires = data.getLong("expiration");
        this.scheme = data.optString("scheme", "");
        this.status = "issued";
    }

    public static MasterToken fromJson(JSONObject json) throws JSONException {
        return new MasterToken(decode(json, "tokendata"), decode(json, "signature"));
    }

    /** A Base64 field of a token's JSON form (tokens of both kinds). */
    static byte[] decode(JSONObject json, String name) throws JSONException {
        return Base64.getDecoder().decode(json.getString(name));
    }

    /** The JSON form of a token of either kind: its token data and signature. */
    static JSONObject toJson(byte[] tokenData, byte[] signature) {
        Base64.Encoder b64 = Base64.getEncoder();
        try {
            return new JSONObject().put("tokendata", b64.encodeToString(tokenData)).put("signature", b64.encodeToString(signature));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The token as a message object: its token data and signature. */
    public MessageObject toMessageObject(MessageEncoder factory, EncodingFormat format) {
        return new MessageObject(toJson());
    }

    public JSONObject toJson() {
        return toJson(tokenData, signature);
    }

    public boolean isExpired(long nowMillis) {
        return nowMillis >= expires * 1000;
    }

    /** True once the renewal window has opened: the next message asks for a new token. */
    public boolean isRenewable(long nowMillis) {
        return nowMillis >= startTime * 1000;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof MasterToken && ((MasterToken) obj).serialNumber == serialNumber && ((MasterToken) obj).sequenceNumber == sequenceNumber;
    }

    @Override
    public int hashCode() {
        return (int) (serialNumber * 31 + sequenceNumber);
    }

    @Override
    public String toString() {
        return "MasterToken{" + serialNumber + "/" + sequenceNumber + ", expires " + expires + "}";
    }
}
