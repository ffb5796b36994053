package encoding;

import com.fasterxml.jackson.core.JsonFactory;

/**
 * The shared factory of JSON parsers.
 */
public final class SupportConstants {
    private static final JsonFactory FACTORY = new JsonFactory();

    private SupportConstants() {
    }

    public static JsonFactory getFactory() {
        return FACTORY;
    }
}
