/*
 * Wraps an org.json object as one message object, which MessageEncoder creates and serializes. A
 * nested message object is stored as its inner JSON object, so the whole tree serializes as a
 * single JSON document.
 */
package encoding;

import com.netflix.msl.io.MslEncoderException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object of a message: named values, written out by a {@link MessageEncoder}.
 */
public final class MessageObject {
    public final JSONObject json;

    public MessageObject(JSONObject json) {
        this.json = json;
    }

    /**
     * The value comes before the key; a value org.json refuses, such as a non-finite double, is
     * rethrown unchecked.
     */
    public void put(Object value, String key) {
        try {
            json.put(key, value instanceof MessageObject ? ((MessageObject) value).json : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getString(String key) throws MslEncoderException {
        try {
            return json.getString(key);
        } catch (JSONException e) {
            throw new MslEncoderException("no text at " + key, e);
        }
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
