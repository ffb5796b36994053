/*
 * Keeps one JsonFactory for the whole process, built when the class loads; every caller gets that
 * same instance.
 */
package encoding;

import com.fasterxml.jackson.core.JsonFactory;

/**
 * The shared factory of JSON parsers.
 */
public final class JsonFactoryHolder {
    private static final JsonFactory FACTORY = new JsonFactory();

    private JsonFactoryHolder() {
    }

    public static JsonFactory getFactory() {
        return FACTORY;
    }
}
