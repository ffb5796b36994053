/*
 * Stores logging payloads as files in a shared disk cache and uploads them in the background.
 * saveEntry writes a payload under a current-time key together with the current profile id.
 * loadFromDisk, also exposed as loadTask, re-indexes the cache directory and passes every entry to
 * processEntries. processEntries queues younger entries for upload on the single-thread executor
 * and deletes those 72 hours old or more. uploadEntry reads a file back through a SendCallback.
 * The thread-shared pending list holds ids already in flight, so a repeated scan does not upload
 * the same file twice, and lastFlushTime records the last scan both in memory and in preferences.
 */
package app.events.upload;

import android.content.Context;

import app.cache.CacheEntry;
import app.cache.CacheItem;
import app.cache.EntriesCallback;
import app.cache.FileCache;
import app.drm.msl.DataAgent;
import app.platform.AgentContainer;
import app.platform.AgentRegistry;
import com.netflix.mediaclient.Log;
import com.netflix.mediaclient.service.logging.client.volley.LoggingRequestFactory;
import com.netflix.mediaclient.service.user.UserAgent;
import com.netflix.mediaclient.util.ContextPrefs;
import com.netflix.mediaclient.util.StringUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractEventCache {

  public final TelemetryAgent telemetryAgent;
  public FileCache fileStore;
  public ScheduledExecutorService executor;
  public final Context context;
  public final UserAgent userAgent;
  /**
   * Ids of entries queued or in flight; it is synchronized because ids are added by scanners and
   * senders and removed on the executor and in request callbacks.
   */
  public final List pending = Collections.synchronizedList(new ArrayList());
  /**
   * Lets other code schedule a full disk scan without holding a reference to this method.
   */
  public final Runnable loadTask = this::loadFromDisk;
  public final LoggingRequestFactory requestFactory;
  public final tracking.ForegroundTracker foregroundTracker; 
  /**
   * Starts from the preference stored under lastRunKey (0 when absent) and is refreshed at the end
   * of every non-empty processEntries call.
   */
  public long lastFlushTime;
  static String ageTag;

  static String ageLogPrefix;
  static String ageSuffix;
  static String maxAgeSeparator;

  static String expiredMessage;
  static String entryMessage;

  static String duplicateMessage;
  static String timestampKey;
  static String missingTimestampMessage;
  static String charsetName;
  static String lastRunKey;

  static String noEntriesMessage;
  static String emptyListMessage;
  static String loadStartMessage;

  static String diskTag;
  static String cacheStatsMessage;

  static String mkdirFailedPrefix;

  static String saveFailedMessage;
  static String batchSizePrefix;
  static String countSuffix;

  static String deleteFailedMessage;
  static String mainThreadMessage;
  static String uploadPrefix;
  static String logTag;

  static {
    initStrings(false);
  }

  /**
   * Decodes the bytes with charsetName and requires the timestamp field to already exist, then
   * overwrites it with the current time. A missing field throws IllegalStateException, while
   * encoding and JSON errors propagate to the caller; the store argument is not read.
   */
  public static String stampJson(AbstractEventCache store, byte[] entry) throws UnsupportedEncodingException, JSONException {
    String entryString = new String(entry, charsetName);
    JSONObject json = new JSONObject(entryString);
    
    if(!json.has(timestampKey)) {
      Log.error(logTag, missingTimestampMessage);
      throw new IllegalStateException(missingTimestampMessage);
    }

    long timestamp = System.currentTimeMillis();
    json.put(timestampKey, timestamp);
    return json.toString();
  }

  /**
   * The container must be an AgentRegistry or the cast throws ClassCastException.
   */
  public AbstractEventCache(Context context, AgentContainer registry) {
    this.context = context;
    
    AgentRegistry agents = (AgentRegistry)registry;
    
    this.telemetryAgent = (TelemetryAgent)agents.getAgent(TelemetryAgent.class);
    this.userAgent = (UserAgent)agents.getAgent(UserAgent.class);
    DataAgent dataAgent = (DataAgent)agents.getAgent(DataAgent.class);
    this.requestFactory = new LoggingRequestFactory(dataAgent, this.userAgent);
    this.lastFlushTime = ContextPrefs.getLong(context, lastRunKey, 0L);
    this.foregroundTracker = agents.getForegroundTracker();    
    // Must follow the telemetryAgent assignment, because getStorage reads that field.
    this.fileStore = getStorage();
    // A single thread runs uploads and deletions one at a time, in the order they were submitted.
    this.executor = Executors.newSingleThreadScheduledExecutor();
  }

  public static void initStrings(boolean repeat) {
        if (repeat) {
            initStrings(false);
        }
        loadStartMessage = ErrorReporterAdapter.decodeString("");
        deleteFailedMessage = ErrorReporterAdapter.decodeString("");
        emptyListMessage = ErrorReporterAdapter.decodeString("");
        countSuffix = ErrorReporterAdapter.decodeString("");
        noEntriesMessage = ErrorReporterAdapter.decodeString("");
        timestampKey = ErrorReporterAdapter.decodeString("");
        diskTag = ErrorReporterAdapter.decodeString("");
        mkdirFailedPrefix = ErrorReporterAdapter.decodeString("");
        ageTag = ErrorReporterAdapter.decodeString("");
        batchSizePrefix = ErrorReporterAdapter.decodeString("");
        charsetName = ErrorReporterAdapter.decodeString("");
        mainThreadMessage = ErrorReporterAdapter.decodeString("");
        entryMessage = ErrorReporterAdapter.decodeString("");
        duplicateMessage = ErrorReporterAdapter.decodeString("");
        ageLogPrefix = ErrorReporterAdapter.decodeString("");
        ageSuffix = ErrorReporterAdapter.decodeString("");
        missingTimestampMessage = ErrorReporterAdapter.decodeString("");
        saveFailedMessage = ErrorReporterAdapter.decodeString("");
        cacheStatsMessage = ErrorReporterAdapter.decodeString("");
        logTag = ErrorReporterAdapter.decodeString("");
        uploadPrefix = ErrorReporterAdapter.decodeString("");
        maxAgeSeparator = ErrorReporterAdapter.decodeString("");
        expiredMessage = ErrorReporterAdapter.decodeString("");
        lastRunKey = ErrorReporterAdapter.decodeString("");
    }

  /**
   * Returns the telemetry agent's FileCache object itself, so this cache and that agent share one
   * store and one lock.
   */
  public final FileCache getStorage() {
    return this.telemetryAgent.storage;
  }

  /**
   * A null or empty array returns early without touching lastFlushTime. Each item is cast to
   * CacheEntry, so any other CacheItem type throws ClassCastException.
   */
  public final void processEntries(CacheItem[] entries) {
    if(entries == null || entries.length < 1) {
      Log.debug(logTag, noEntriesMessage);
      return;
    }

    if(Log.enabled) {
      String summary = new StringBuilder(batchSizePrefix)
                              .append(entries.length)
                              .append(countSuffix)
                              .toString();
      Log.debug(logTag, summary);
    }

    // entries older than 72 hours are deleted instead of uploaded
    long maxAge = 72 * 3600000L;

    int batchSize = entries.length;

    for(int i = 0; i < batchSize; ++i) {
      CacheEntry entry = (CacheEntry)entries[i];
      String entryId = entry.fileName;
      Log.debug(logTag, entryMessage);

      // An id already pending is neither uploaded nor deleted again, so overlapping scans do not
      // double-send a file.
      if(this.pending.contains(entryId)) {
          Object[] fmtArgs = new Object[1];
          fmtArgs[0] = entryId;
          Log.warnFormatted(logTag, duplicateMessage, fmtArgs);
      } else {
        boolean cleanupNeeded;
        long lastModified = entry.lastModified;
        
        // maxAge is 259,200,000 ms. A file modified at time T is still uploaded at T+71h, but from
        // exactly T+72h onward the strict less-than fails and the file is deleted.
        if(System.currentTimeMillis() < lastModified + maxAge) {
          cleanupNeeded = false;
        } else {
          cleanupNeeded = true;
        }

        if(!cleanupNeeded) {
          // The id is added before the task is submitted, so a scan running before the upload
          // starts already skips it.
          this.pending.add(entryId);
          this.executor.execute(() -> uploadEntry(entryId));
        } else {
          if(Log.enabled) {
            // Integer division gives whole hours; for example, a file 100.5 hours old logs 100
            // against the limit of 72.
            String ageMessage = new StringBuilder(ageLogPrefix)
                    .append((System.currentTimeMillis() - entry.lastModified) / 3600000L)
                    .append(maxAgeSeparator)
                    .append(maxAge / 3600000L)
                    .append(ageSuffix)
                    .toString();
            Log.debug(ageTag, ageMessage);
          }
          Object[] expiredArgs = new Object[1];
          expiredArgs[0] = entryId;
          Log.warnFormatted(logTag, expiredMessage, expiredArgs);
          scheduleDelete(entryId);
        }
      }
    }

    // Runs after the loop even when every entry was a duplicate; the lock keeps the field and the
    // stored preference from being written out of step.
    synchronized(this) {
      long now = System.currentTimeMillis();
      this.lastFlushTime = now;
      ContextPrefs.putLong(this.context, lastRunKey, now);
    }
  }

  /**
   * The whole reindex and the callback run under the store's monitor, so processEntries runs while
   * the store is locked and concurrent saveEntry calls wait. The uploads themselves are only
   * submitted to the executor here.
   */
  public final void loadFromDisk() {
    Log.debug(logTag, loadStartMessage);
    
    EntriesCallback cb = entries -> {
      if(entries == null || entries.length <= 0) {
        Log.debug(logTag, emptyListMessage);
      } else {
        this.processEntries(entries);
      }
    };
    FileCache store = this.fileStore;
    synchronized(store) {
      File directory = store.directory;
      // A missing directory is created and the callback gets null, which logs and stops, since a
      // fresh directory has no entries.
      if(!directory.exists()) {
        if(!directory.mkdirs()) {
          StringBuilder message = (new StringBuilder(mkdirFailedPrefix)).append(store.directory.getAbsolutePath());
          Log.error(diskTag, message.toString());
        }
        cb.onEntries((CacheItem[])null);
      } else {
        store.currentSize = 0L;
        store.indexFiles(store.directory);
        if(Log.enabled) {
          Object[] statsArgs = new Object[2];
          statsArgs[0] = store.entries.size();
          statsArgs[1] = store.currentSize;
          Log.debugFormatted(diskTag, cacheStatsMessage, statsArgs);
        }

        Collection values = store.entries.values();

        // Copies the indexed values into a new array, so processEntries iterates a snapshot rather
        // than the live map.
        cb.onEntries((CacheItem[]) values.toArray(new CacheItem[values.size()]));
      }
    }
  }

  /**
   * File removal must not run on the main thread; there it throws IllegalStateException. Elsewhere
   * any failure is logged and swallowed, so the executor thread keeps working.
   */
  public final void deleteEntry(String key) {
    if(android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
      try {
        // Clearing pending first means a later scan can pick the id up again if the file removal
        // fails.
        this.pending.remove(key);
        this.fileStore.remove(key);
      } catch (Throwable ex) {
        Object[] fmtArgs = new Object[1];
        fmtArgs[0] = ex;
        Log.errorFormatted(logTag, deleteFailedMessage, fmtArgs);
      }
    } else {
      throw new IllegalStateException(mainThreadMessage);
    }
  }

  /**
   * Runs on the executor and hands the read to the file cache, with a SendCallback bound to this
   * id that builds and sends the request.
   */
  public final void uploadEntry(String entryId) {
    if(Log.enabled) {
      String message = new StringBuilder(uploadPrefix).append(entryId).toString();
      Log.debug(logTag, message);
    }
    this.fileStore.readEntry(entryId , new SendCallback(this, entryId));
  }

  /**
   * Null or empty ids are ignored. Deletion uses the same executor, so it runs after any upload
   * submitted earlier.
   */
  public final void scheduleDelete(String entryId) {
    if(StringUtils.isEmpty(entryId)) {
      return;
    }
    executor.execute(() -> deleteEntry(entryId));
  }

  /**
   * The key is the current time in milliseconds and the current profile id is stored with the
   * bytes. It returns what putEntry returns, which callers use as the entry id, or null after any
   * failure, which is logged.
   */
  public final String saveEntry(String data) {
    String result;
        
    try {
      result = this.userAgent.getCurrentProfileGuid();
      FileCache store = this.fileStore;
      String key = String.valueOf(System.currentTimeMillis());
      byte[] rawData = data.getBytes(charsetName);
      // Locking the store serializes writes with the reindex in loadFromDisk.
      synchronized(store) {
          result = store.putEntry(key, rawData, result);
      }
      return result;
    } catch(Throwable ex) {
      result = saveFailedMessage;
      Object[] fmtArgs = new Object[1];
      fmtArgs[0] = ex;
      Log.errorFormatted(logTag, result, fmtArgs);
      return null;
    }
  }
}
