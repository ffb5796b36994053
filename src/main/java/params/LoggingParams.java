package params;

/**
 * The data source a client-logging request names in its URL.
 */
public enum LoggingParams {
    DEFAULT
}
