/*
 * Feeds JSON text to the org.json tokener, from which WritableJsonObject parses.
 */
package json;

import org.json.JSONTokener;

/**
 * Reads JSON text.
 */
public final class JsonTokenizer extends JSONTokener {
    public JsonTokenizer(String text) {
        super(text);
    }
}
