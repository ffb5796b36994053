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

        String encodedPrefix = "";
        String decodedPrefix = EntryTimeComparator.decodeString(encodedPrefix);
        entryPrefix = decodedPrefix;

        encodedPrefix = "";
        decodedPrefix = EntryTimeComparator.decodeString(encodedPrefix);
        lastModifiedLabel = decodedPrefix;

        encodedPrefix = "";
        decodedPrefix = EntryTimeComparator.decodeString(encodedPrefix);
        entrySuffix = decodedPrefix;

        encodedPrefix = "";
        decodedPrefix = EntryTimeComparator.decodeString(encodedPrefix);
        lengthLabel = decodedPrefix;

        encodedPrefix = "";
        decodedPrefix = EntryTimeComparator.decodeString(encodedPrefix);
        keyLabel = decodedPrefix;
    }

    public final long lastModified;
    public final String fileName;
    public final long length;
    public final String key;

    public CacheEntry(File cacheFile, String cacheKey) {
        this.fileName = cacheFile.getName();
        this.lastModified = cacheFile.lastModified();
        this.length = cacheFile.length();
        this.key = cacheKey;
    }

    @Override
    public final String toString() {
        String output = entryPrefix + this.fileName + lastModifiedLabel + this.lastModified + lengthLabel + this.length + keyLabel + this.key + entrySuffix;
        return output;
    }
}
