/*
 * Reads back one cached file under a fixed key and resends it. The bytes are restamped through
 * stampJson and sent with the store's request factory and dispatcher, so the store must be an
 * EventLogger. Empty data or any exception, including a failed cast, schedules the entry for
 * deletion instead of leaving it for another try.
 */
package app.events.upload;

import app.cache.ReadCallback;
import app.callback.ResultCallback;
import config.MslClientSettings;
import com.netflix.mediaclient.Log;
import com.netflix.mediaclient.servicemgr.NetflixDataRequest;

class SendCallback implements ReadCallback {
  final AbstractEventCache store;
  final String key;

  static String sendFailedMessage;
  static String emptyDataMessage;
  static String debugMessage;
  static String logTag;
  static String errorTag;
  static String profileFallbackMessage;
  static String requestSentMessage;

  static {
    initStrings(false);
  }

  public SendCallback(AbstractEventCache store, String key) {
    this.store = store;
    this.key = key;
  }

  public static void initStrings(boolean repeat) {
    if (repeat) {
      initStrings(false);
    }
    sendFailedMessage = ErrorReporterAdapter.decodeString("");
    emptyDataMessage = ErrorReporterAdapter.decodeString("");
    debugMessage = ErrorReporterAdapter.decodeString("");
    logTag = ErrorReporterAdapter.decodeString("");
    errorTag = ErrorReporterAdapter.decodeString("");
    profileFallbackMessage = ErrorReporterAdapter.decodeString("");
    requestSentMessage = ErrorReporterAdapter.decodeString("");
  }

  @Override
  public void onRead(String key, String id, byte[] data, long timestamp) {
    
    // An empty file can never be sent, so it is deleted instead of being seen again on every scan.
    if(data == null || data.length < 1) {
      Log.error(errorTag, emptyDataMessage);
      this.store.scheduleDelete(this.key);
      return;
    }

    try {
      // Replaces the stored timestamp with the current time, so a resent event carries the time it
      // is sent.
      String json = AbstractEventCache.stampJson(this.store, data);
      ResultCallback cb = new RetryCallback(this.store, json);
      EventLogger log = (EventLogger)this.store;

      Log.debug(logTag, debugMessage);

      // id is the profile id that saveEntry stored with the bytes; when it is null, the current
      // profile is used. The request is keyed by this.key, not by the key parameter.
      String profileGuid = id;

      if(id == null) {
        Log.debug(logTag, profileFallbackMessage);
        profileGuid = log.userAgent.getCurrentProfileGuid();
      }

      NetflixDataRequest req = log.requestFactory.createRequest(log.context, profileGuid, this.key, json, null, cb);
      ((MslClientSettings)log.requestDispatcher).addRequest(req);

      Log.debug(logTag, requestSentMessage);
    }
    catch(Throwable ex) {
      Object[] fmtPlaceholders = new Object[1];
      fmtPlaceholders[0] = ex;
      Log.errorFormatted(errorTag, sendFailedMessage, fmtPlaceholders);
      this.store.scheduleDelete(this.key);
    }
  }
}
