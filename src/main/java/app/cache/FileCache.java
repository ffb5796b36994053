/*
 * Keeps a size-capped on-disk cache of byte blobs under one directory, tracked in memory as a map
 * from file name to CacheEntry plus a running byte total. indexFiles rebuilds that state from
 * disk, turning hex-named subdirectories back into group keys. putEntry evicts the oldest-modified
 * entries when the cap or free storage would be exceeded, then writes a file whose name is derived
 * from the key. remove and readEntry find files through resolveFile, the same path rule putEntry
 * uses. Those three methods synchronize on the instance, while indexFiles does not.
 */
package app.cache;

import android.os.Looper;
import android.os.SystemClock;

import com.netflix.mediaclient.Log;
import com.netflix.mediaclient.util.HexUtils;
import com.netflix.mediaclient.util.StringUtils;
import com.netflix.mediaclient.util.StorageUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

public final class FileCache {
    static String readErrorPrefix;
    static String mkdirErrorMessage;
    static String readLengthSuffix;
    static String evictNeededMessage;
    static String mainThreadErrorMessage;
    static String parentPathLabel;
    static String keySeparator;
    static String expectedLengthLabel;
    static String sizeAfterLabel;
    static String removeKeyPrefix;
    static String logTag;
    static String evictionSummaryPrefix;
    static String notDirectoryMessage;
    static String fileScanPrefix;
    static String spaceCheckMessage;
    static String evictingMessage;
    static String readingMessage;
    static String missingKeyPrefix;
    static String directoryCountSuffix;
    static String writeErrorMessage;
    static String dateFormatPattern;
    static String noEvictionMessage;
    static String modifiedLabel;
    static String removingPrefix;
    static String sizeMismatchMessage;
    static String deleteResultMessage;
    static String shortReadPrefix;
    static String subdirCountLabel;
    static String freedLabel;
    static String writeThreadMessage;
    static String deleteFailedPrefix;
    static String notFoundMessage;
    static String cannotDeletePrefix;
    static String getKeyPrefix;
    static String directoryPrefix;
    static String lengthLabel;
    static String keyLabel;
    static String elapsedLabel;

    static {
        decodeStrings(false);
    }

    /**
     * Assigns every label field through EntryTimeComparator.decodeString. The static block runs
     * this at class load, so the labels exist before any method builds a message.
     */
    public static void decodeStrings(boolean repeat) {
        if(repeat) {
            decodeStrings(false);
        }

        logTag = EntryTimeComparator.decodeString("");
        removingPrefix = EntryTimeComparator.decodeString("");
        freedLabel = EntryTimeComparator.decodeString("");
        evictionSummaryPrefix = EntryTimeComparator.decodeString("");
        sizeAfterLabel = EntryTimeComparator.decodeString("");
        subdirCountLabel = EntryTimeComparator.decodeString("");
        directoryCountSuffix = EntryTimeComparator.decodeString("");
        deleteResultMessage = EntryTimeComparator.decodeString("");
        removeKeyPrefix = EntryTimeComparator.decodeString("");
        getKeyPrefix = EntryTimeComparator.decodeString("");
        notFoundMessage = EntryTimeComparator.decodeString("");
        elapsedLabel = EntryTimeComparator.decodeString("");
        deleteFailedPrefix = EntryTimeComparator.decodeString("");
        cannotDeletePrefix = EntryTimeComparator.decodeString("");
        writeErrorMessage = EntryTimeComparator.decodeString("");
        evictingMessage = EntryTimeComparator.decodeString("");
        sizeMismatchMessage = EntryTimeComparator.decodeString("");
        parentPathLabel = EntryTimeComparator.decodeString("");
        modifiedLabel = EntryTimeComparator.decodeString("");
        expectedLengthLabel = EntryTimeComparator.decodeString("");
        directoryPrefix = EntryTimeComparator.decodeString("");
        lengthLabel = EntryTimeComparator.decodeString("");
        noEvictionMessage = EntryTimeComparator.decodeString("");
        keyLabel = EntryTimeComparator.decodeString("");
        keySeparator = EntryTimeComparator.decodeString("");
        readErrorPrefix = EntryTimeComparator.decodeString("");
        evictNeededMessage = EntryTimeComparator.decodeString("");
        mkdirErrorMessage = EntryTimeComparator.decodeString("");
        notDirectoryMessage = EntryTimeComparator.decodeString("");
        writeThreadMessage = EntryTimeComparator.decodeString("");
        shortReadPrefix = EntryTimeComparator.decodeString("");
        mainThreadErrorMessage = EntryTimeComparator.decodeString("");
        dateFormatPattern = EntryTimeComparator.decodeString("");
        spaceCheckMessage = EntryTimeComparator.decodeString("");
        fileScanPrefix = EntryTimeComparator.decodeString("");
        missingKeyPrefix = EntryTimeComparator.decodeString("");
        readLengthSuffix = EntryTimeComparator.decodeString("");
        readingMessage = EntryTimeComparator.decodeString("");
    }

    /**
     * Keyed by bare file name, not full path. The group key that selects the file's subdirectory
     * is kept inside the entry, so every file lookup goes through resolveFile with that stored
     * key.
     */
    public final HashMap entries = new HashMap();
    /**
     * Byte total of recorded entries, compared against maxSize to decide eviction.
     */
    public long currentSize = 0L;
    public final File directory;
    public int maxEntryLength;
    public final int maxSize;

    public FileCache(File directory) {
        this.directory = directory;
        // Cap on currentSize in bytes: 5242880 is 5 × 1024 × 1024.
        this.maxSize = 5242880;
    }

    /**
     * Fills a new array with exactly maxSize bytes. It loops because one read call may return
     * fewer bytes than requested, and bytes beyond maxSize stay unread.
     */
    public static byte[] readFully(InputStream inputStream, int maxSize) throws IOException {
        byte[] buffer = new byte[maxSize];
        int offset = 0;

        while(true) {
            if(offset >= maxSize) {
                break;
            }

            int bytesRead = inputStream.read(buffer, offset, maxSize - offset);
            if(bytesRead == -1) {
                break;
            }

            offset += bytesRead;
        }

        // A stream that ends early leaves a short offset; for example, asking for 100 bytes when
        // only 60 remain throws. A maxSize of 0 returns an empty array.
        if(offset != maxSize) {
            throw new IOException(shortReadPrefix + maxSize + expectedLengthLabel + offset + readLengthSuffix);
        }

        return buffer;
    }

    /**
     * Recursively records every regular file under dir into entries and currentSize, and returns
     * how many were recorded, counting those in subdirectories. It adds to the existing state
     * without resetting it.
     */
    public final int indexFiles(File dir) {
        File[] files = dir.listFiles();
        int total = 0;

        // listFiles returns null when dir is not a readable directory, so the count is 0.
        if(files == null) {
            return total;
        }

        for(File file : files) {
            if(file != null && file.exists()) {
                if(file.isDirectory()) {
                    int subCount = this.indexFiles(file);
                    if(Log.enabled) {
                        Log.debug(logTag, directoryPrefix + file.getName() + subdirCountLabel + subCount + directoryCountSuffix);
                    }

                    total += subCount;
                    continue;
                }

                File expectedRoot = this.directory;
                File parentDir = file.getParentFile();
                // Stays null for files whose parent has the same name as the cache root, which
                // marks files stored without a group key; only names are compared.
                String decodedKey = null;

                // Subdirectory names are the hex form of the entry key.
                if(parentDir != null && !expectedRoot.getName().equals(parentDir.getName()) && !StringUtils.isEmpty(parentDir.getName())) {
                    String hexDirName = parentDir.getName();
                    // Each byte uses two hex digits, so "6162" gives 0x61 and 0x62, which become
                    // "ab". An odd trailing digit is dropped, and a non-hex name makes
                    // Integer.valueOf throw out of indexFiles.
                    int parts = hexDirName.length() / 2;
                    byte[] bytes = new byte[parts];

                    for(int i = 0; i < parts; ++i) {
                        int hexIndex = i * 2;
                        bytes[i] = Integer.valueOf(hexDirName.substring(hexIndex, hexIndex + 2), 16).byteValue();
                    }

                    decodedKey = new String(bytes);
                }

                if(Log.enabled) {
                    SimpleDateFormat formatter = new SimpleDateFormat(dateFormatPattern);
                    long lastMod = file.lastModified();
                    String stamp = formatter.format(new Date(lastMod));
                    Log.debug(logTag, fileScanPrefix + file.getName() + parentPathLabel + file.getParent() + keyLabel + decodedKey + modifiedLabel + stamp + lengthLabel + file.length());
                }

                // Adds the file's current length to currentSize even if the same name is already
                // in the map and gets overwritten.
                CacheEntry entry = new CacheEntry(file, decodedKey);
                this.entries.put(file.getName(), entry);
                this.currentSize += entry.length;
                ++total;
            }
        }

        return total;
    }

    /**
     * An empty key puts the file in the root. Otherwise it goes in a subdirectory named by the hex
     * of key.getBytes(), the form indexFiles decodes. Missing subdirectories are created here, so
     * remove and readEntry can also create directories.
     */
    public final File resolveFile(String key, String fileName) {
        String hashedKey = StringUtils.isEmpty(key) ? null : HexUtils.toHex(key.getBytes());

        if(hashedKey == null) {
            return new File(this.directory, fileName);
        }

        File subDir = new File(this.directory, hashedKey);
        if(!subDir.exists()) {
            try {
                subDir.mkdir();
                return new File(subDir, fileName);
            } catch(Throwable t) {
                Log.exception(logTag, mkdirErrorMessage, t);
                return new File(this.directory, fileName);
            }
        }

        if(subDir.isDirectory()) {
            return new File(subDir, fileName);
        }

        // A non-directory that already has the subdirectory's name also sends the file to the
        // root.
        Log.errorFormatted(logTag, notDirectoryMessage, new Object[] { subDir });
        return new File(this.directory, fileName);
    }

    /**
     * Returns the stored file name, which is the key that remove and readEntry take, or null if
     * the write fails. The order is: refuse the main thread, evict if needed, derive the file
     * name, write, then record the entry.
     */
    public final synchronized String putEntry(String key, byte[] data, String groupKey) {
        if(Log.enabled) {
            Log.debugFormatted(logTag, writeThreadMessage, new Object[] { Thread.currentThread().getName(), key, !(Looper.myLooper() == Looper.getMainLooper()) });
        }

        // myLooper() belongs to the calling thread, so this holds only on the Android main thread,
        // where blocking disk work is refused.
        if(Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException(mainThreadErrorMessage);
        }

        int dataLen = data.length;
        if(dataLen > this.maxEntryLength) {
            this.maxEntryLength = dataLen;
        }

        // For example, a currentSize of 5000000 plus 500000 new bytes gives 5500000, which exceeds
        // the 5242880 cap, so eviction runs without checking free space.
        boolean needsEvict = this.currentSize + dataLen > (long) this.maxSize;
        Log.debugFormatted(logTag, evictNeededMessage, new Object[] { needsEvict });

        if(!needsEvict) {
            // Even under the cap, eviction is forced when the data is larger than the free bytes
            // reported for the cache volume.
            long freeSpace = StorageUtils.getAvailableBytes(this.directory);
            needsEvict = (long) dataLen > freeSpace;
            Log.debugFormatted(logTag, spaceCheckMessage, new Object[] { this.currentSize, freeSpace, needsEvict });

            if(!needsEvict) {
                Log.debug(logTag, noEvictionMessage);
                needsEvict = false;
            } else {
                needsEvict = true;
            }
        }

        if(needsEvict) {
            Log.debug(logTag, evictingMessage);
            long beforeSize = this.currentSize;
            long startTime = SystemClock.elapsedRealtime();

            // The values are copied so entries can be removed from the map during the loop.
            // EntryTimeComparator sorts by lastModified ascending, so the oldest files go first.
            ArrayList entryList = new ArrayList<CacheItem>(this.entries.values());
            Collections.sort(entryList, new EntryTimeComparator(this));

            int pruned = 0;
            for(Object obj : entryList) {
                CacheEntry entry = (CacheEntry) obj;
                File targetFile = this.resolveFile(entry.key, entry.fileName);
                // The size comes from disk now, not from the recorded length. The guard below
                // keeps currentSize from going negative.
                long fileSize = targetFile.length();

                if(targetFile.delete()) {
                    if(this.currentSize >= fileSize) {
                        this.currentSize -= fileSize;
                    }
                } else {
                    Log.error(logTag, deleteFailedPrefix + targetFile.getName());
                }

                // The entry leaves the map even when the delete failed, but currentSize shrinks
                // only after a successful delete.
                this.entries.remove(entry.fileName);
                ++pruned;

                // Stops once the new data fits under the cap. Continuing the example, deleting a
                // 300000-byte file gives 4700000 + 500000 = 5200000, which is below 5242880. When
                // only low free space triggered eviction, this test is normally already true and
                // one entry goes.
                if(this.currentSize + dataLen < (long) this.maxSize) {
                    break;
                }
            }

            if(Log.enabled) {
                long freeAfter = StorageUtils.getAvailableBytes(this.directory);
                long elapsed = SystemClock.elapsedRealtime() - startTime;
                StringBuilder msg = new StringBuilder();
                msg.append(evictionSummaryPrefix).append(pruned).append(elapsedLabel)
                        .append(elapsed).append(freedLabel).append(this.currentSize - beforeSize)
                        .append(sizeAfterLabel).append(freeAfter);
                Log.debug(logTag, msg.toString());
            }
        }

        // This check only logs a warning; the write is still attempted.
        long freeCheck = StorageUtils.getAvailableBytes(this.directory);
        if(freeCheck < data.length) {
            Log.warnFormatted(logTag, sizeMismatchMessage, new Object[] { freeCheck, data.length });
        }

        String finalKey = null;
        if(StringUtils.isEmpty(null)) {
            // The name is the hash codes of the key's two halves joined together. For example,
            // "abcd" splits into "ab" (3105) and "cd" (3169), giving "31053169". With an odd
            // length, the second half gets the extra character.
            int halfLen = key.length() / 2;
            String first = key.substring(0, halfLen);
            String second = key.substring(halfLen);
            finalKey = String.valueOf(first.hashCode()) + String.valueOf(second.hashCode());
        }

        File dest = this.resolveFile(groupKey, finalKey);

        try {
            boolean append = !StringUtils.isEmpty(null);
            try (BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(dest, append))) {
                os.write(data);
                os.flush();
            }

            // The entry is recorded only after the write succeeds, so its length matches what is
            // on disk.
            CacheEntry stored = new CacheEntry(dest, groupKey);
            this.entries.put(dest.getName(), stored);
            this.currentSize += stored.length;
            return stored.fileName;
        } catch(IOException ioe) {
            Log.errorFormatted(logTag, writeErrorMessage, new Object[] { ioe });
            // On failure the partial file is deleted, and entries and currentSize stay unchanged.
            if(!dest.delete()) {
                Log.error(logTag, cannotDeletePrefix + dest.getAbsolutePath());
            }
            return null;
        }
    }

    /**
     * entryKey is a file name as returned by putEntry. An unknown name only logs a warning.
     */
    public final synchronized void remove(String entryKey) {
        if(Log.enabled) {
            Log.debug(logTag, removeKeyPrefix + entryKey + keySeparator + entryKey);
        }

        CacheItem removed = (CacheItem) this.entries.remove(entryKey);
        if(removed != null) {
            if(Log.enabled) {
                Log.debug(logTag, removingPrefix + entryKey);
            }

            CacheEntry entry = (CacheEntry) removed;
            File target = this.resolveFile(entry.key, entryKey);
            boolean deleted = target.delete();

            if(deleted) {
                long adjusted = this.currentSize - entry.length;
                // The total drops by the recorded length only if the delete succeeded and the
                // result would not be negative.
                if(this.currentSize >= entry.length) {
                    this.currentSize = adjusted;
                }
            }

            if(Log.enabled) {
                Object[] resultArgs = new Object[] { target.getName(), Boolean.valueOf(deleted), entryKey, this.currentSize };
                Log.debugFormatted(logTag, deleteResultMessage, resultArgs);
            }
        } else if(Log.enabled) {
            Log.warn(logTag, missingKeyPrefix + entryKey);
        }
    }

    /**
     * On a hit, callback receives the name, group key, file bytes and modification time. On a miss
     * or read failure it receives the name with nulls and 0.
     */
    public final synchronized void readEntry(String key, ReadCallback callback) {
        CacheItem stored = (CacheItem) this.entries.get(key);

        if(Log.enabled) {
            Log.debug(logTag, getKeyPrefix + key + keySeparator + key);
        }

        if(stored == null) {
            Log.debug(logTag, notFoundMessage);
            callback.onRead(key, null, null, 0L);
            return;
        }

        Log.debug(logTag, readingMessage);

        CacheEntry entry = (CacheEntry) stored;
        File file = this.resolveFile(entry.key, key);

        HeaderedInputStream stream = null;

        try {
            stream = new HeaderedInputStream(new FileInputStream(file), null);
            // The payload length is the file size minus the header length that HeaderedInputStream
            // reports. readFully must get exactly that many bytes or it throws IOException.
            long length = file.length() - HeaderedInputStream.headerLength(stream);
            callback.onRead(key, entry.key, readFully(stream, (int)length), file.lastModified());
            return;
        } catch(IOException ioe) {
            Log.errorFormatted(logTag, readErrorPrefix + file.getAbsolutePath(), new Object[] { ioe });
            // A failed read also drops the entry. remove locks the same monitor, which is
            // reentrant, so this nested call does not block.
            this.remove(key);
        } finally {
            if(stream != null) {
                try {
                    stream.close();
                } catch(IOException e) {}
            }
        }

        callback.onRead(key, null, null, 0L);
    }
}
