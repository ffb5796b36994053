package app.cache;

import java.util.Comparator;

class EntryTimeComparator implements Comparator {
    public static char[] keyTable;
    final FileCache owner;

    public EntryTimeComparator(FileCache owner) {
        this.owner = owner;
    }

    // Builds the key table once, then XORs each char of the input with it.
    public static String decodeString(String s) {
        char[] table = keyTable;
        if(table == null) {
            keyTable = new char[32767];
            char key = '\u0003';

            for(char i = 0; i < '\u7fff'; ++i) {
                key = (char)((i ^ key) + key + '\u0055');
                key %= 63;
                keyTable[i] = key;
            }
        }

        char[] chars = new char[s.length()];
        char[] input = s.toCharArray();

        for(int i = 0; i < s.length(); ++i) {
            chars[i] += (input[i] ^ keyTable[i]);
        }

        return (new String(chars));
    }

    public int compareEntries(CacheItem entry1, CacheItem entry2) {
        CacheEntry lhs = (CacheEntry) entry1;
        CacheEntry rhs = (CacheEntry) entry2;
        int result;

        if(lhs.lastModified == rhs.lastModified) {
            result = 0;
        } else if(lhs.lastModified < rhs.lastModified) {
            result = -1;
        } else {
            result = 1;
        }

        return result;
    }

    @Override
    public int compare(Object first, Object second) {
        return this.compareEntries((CacheItem) first, (CacheItem) second);
    }
}
