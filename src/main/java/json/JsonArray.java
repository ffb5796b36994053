/*
 * Collects values for a JSON array; unwrap turns writer types into org.json values for storage.
 */
package json;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * A JSON array being written: its values in order.
 */
public final class JsonArray {
    public final List<Object> values = new ArrayList<>();

    static Object unwrap(Object value) {
        if (value instanceof WritableJsonObject) return ((WritableJsonObject) value).json;
        // Copied recursively, so arrays nested at any depth become JSONArrays; other values pass
        // through unchanged.
        if (value instanceof JsonArray) {
            JSONArray array = new JSONArray();
            for (Object item : ((JsonArray) value).values) array.put(unwrap(item));
            return array;
        }
        return value;
    }
}
