package encoding;

/**
 * How message objects are written: JSON text.
 */
public enum EncodingFormat {
    JSON
}
