package app.cache;

/**
 * Receives what {@link FileCache#readEntry} read: the entry's group key, data and time, or nulls
 * and 0 when the entry is missing or unreadable.
 */
public interface ReadCallback {
    void onRead(String key, String groupKey, byte[] data, long lastModified);
}
