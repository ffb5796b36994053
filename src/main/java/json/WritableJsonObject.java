/*
 * Builds a JSON object, either empty or parsed from a tokenizer. Its chainable put converts nested
 * writer values through JsonArray.unwrap before storing them.
 */
package json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object being written (debug renderings of messages); values may be WritableJsonObject or JsonArray.
 */
public final class WritableJsonObject {
    final JSONObject json;

    public WritableJsonObject() {
        json = new JSONObject();
    }

    public WritableJsonObject(JsonTokenizer tokenizer) {
        // Text that is not a JSON object is rethrown as an IllegalArgumentException.
        try {
            json = new JSONObject(tokenizer);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public WritableJsonObject put(Object value, String key) {
        try {
            json.put(key, JsonArray.unwrap(value));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    /**
     * Pretty-prints with the given indent, and falls back to compact text if that fails.
     */
    public String toString(int indent) {
        try {
            return json.toString(indent);
        } catch (JSONException e) {
            return json.toString();
        }
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
