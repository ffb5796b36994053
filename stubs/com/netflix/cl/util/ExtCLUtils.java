// Stand-in for the CL library's JSON helpers: null values are left out, enums are written by
// name, CL Data by its JSON, arrays as JSON arrays.
package com.netflix.cl.util;

import com.netflix.cl.model.Data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ExtCLUtils {

    private ExtCLUtils() {
    }

    public static void addStringToJson(JSONObject obj, String key, String value) {
        addObjectToJson(obj, key, value);
    }

    public static void addJsonToJson(JSONObject obj, String key, JSONObject value) {
        addObjectToJson(obj, key, value);
    }

    public static void addObjectToJson(JSONObject obj, String key, Object value) {
        if (value == null) {
            return;
        }
        try {
            obj.put(key, toJsonValue(value));
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
    }

    private static Object toJsonValue(Object value) throws JSONException {
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Data) {
            return ((Data) value).toJSONObject();
        }
        if (value instanceof Object[]) {
            JSONArray array = new JSONArray();
            for (Object item : (Object[]) value) {
                array.put(item == null ? JSONObject.NULL : toJsonValue(item));
            }
            return array;
        }
        return value;
    }
}
