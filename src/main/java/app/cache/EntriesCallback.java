package app.cache;

/**
 * Receives the entries of a {@link FileCache} after it indexed its directory (null when there are none).
 */
public interface EntriesCallback {
    void onEntries(CacheItem[] entries);
}
