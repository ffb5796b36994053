/*
 * Holds a fixed snapshot of one cached file: the constructor copies its name, modification time
 * and byte length from the File, plus the caller's key. toString joins those values between static
 * labels that the static initializer assigns before any instance exists.
 */
package app.cache;

import java.io.File;

public final class CacheEntry implements CacheItem {
    static String lastModifiedLabel;
    static String lengthLabel;
    static String keyLabel;
    static String entryPrefix;
    static String entrySuffix;

    static {
        decodeStrings(false);
    }

    public static void decodeStrings(boolean repeat) {
        if(repeat) {
            decodeStrings(false);
        }

        entryPrefix = EntryTimeComparator.decodeString("");
        lastModifiedLabel = EntryTimeComparator.decodeString("");
        entrySuffix = EntryTimeComparator.decodeString("");
        lengthLabel = EntryTimeComparator.decodeString("");
        keyLabel = EntryTimeComparator.decodeString("");
    }

    public final long lastModified;
    public final String fileName;
    public final long length;
    public final String key;

    /**
     * Metadata is read once, here. A missing file gives length 0 and lastModified 0 under
     * java.io.File, and later changes on disk are not seen.
     */
    public CacheEntry(File cacheFile, String cacheKey) {
        this.fileName = cacheFile.getName();
        this.lastModified = cacheFile.lastModified();
        this.length = cacheFile.length();
        this.key = cacheKey;
    }

    @Override
    public final String toString() {
        return entryPrefix + this.fileName + lastModifiedLabel + this.lastModified + lengthLabel + this.length + keyLabel + this.key + entrySuffix;
    }
}
