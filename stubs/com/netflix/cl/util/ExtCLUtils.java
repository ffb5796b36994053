// Stand-in for the CL library's JSON helpers: null values are left out, enums are written by
// name, CL Data by its JSON, arrays as JSON arrays.
package com.netflix.cl.util;

import com.netflix.cl.model.Data;
import com.netflix.cl.model.Error;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;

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

    /** The CL error for a throwable caught at source: the given message (else the throwable) and its stack. */
    public static Error toError(String source, Throwable throwable) {
        return toError(source, null, throwable);
    }

    public static Error toError(String source, String message, Throwable throwable) {
        StringWriter stack = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stack));
        return new Error(source, message != null ? message : String.valueOf(throwable), stack.toString());
    }
}
