/*
 * Guards what ParsedObject and ParsedArray store: check passes null, booleans, numbers, strings,
 * ParsedText, byte arrays and nested parsed objects or arrays through unchanged, and rejects every
 * other type.
 */
package encoding;

/**
 * The values an MSL object or array may hold.
 */
final class ParsedValues {
    private ParsedValues() {
    }

    static Object check(Object value) {
        if (value == null || value instanceof Boolean || value instanceof Number || value instanceof String
                || value instanceof ParsedText || value instanceof byte[] || value instanceof ParsedObject
                || value instanceof ParsedArray) {
            return value;
        }
        throw new IllegalArgumentException("not an MSL value: " + value.getClass().getName());
    }
}
