package json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object being written (debug renderings of messages); values may be JsonObject2 or JsonArray.
 */
public final class JsonObject2 {
    final JSONObject json;

    public JsonObject2() {
        json = new JSONObject();
    }

    public JsonObject2(JsonTokenizer tokenizer) {
        try {
            json = new JSONObject(tokenizer);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public JsonObject2 put(Object value, String key) {
        try {
            json.put(key, JsonArray.unwrap(value));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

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
