package app.cache;

/**
 * An entry of a {@link FileCache}.
 */
public interface CacheItem {
}
