/*
 * Handles the outcome of an upload request for the store it is built with. Success resets the
 * telemetry agent's shared retryCount to 0 and schedules deletion of the reported id on the
 * store's executor. Failure only drops the id from pending, which leaves the file on disk for the
 * next scan to retry.
 */
package app.events.upload;

import app.callback.ResultCallback;
import com.netflix.mediaclient.Log;
import com.netflix.mediaclient.util.StringUtils;

public class RetryCallback implements ResultCallback {
  final AbstractEventCache store;

  static String logTag;
  static String successPrefix;
  static String failurePrefix;
  static String removedMessage;
  static String removingMessage;

  static {
    initStrings(false);
  }

  public RetryCallback(AbstractEventCache store, String key) {
    this.store = store;
  }

  public static void initStrings(boolean repeat) {
    if (repeat) {
      initStrings(false);
    }
    removedMessage = ErrorReporterAdapter.decodeString("");
    removingMessage = ErrorReporterAdapter.decodeString("");
    failurePrefix = ErrorReporterAdapter.decodeString("");
    successPrefix = ErrorReporterAdapter.decodeString("");
    logTag = ErrorReporterAdapter.decodeString("");
  }

  @Override
  public void onSuccess(String result) {
    if(Log.enabled) {
      StringBuilder sb = new StringBuilder(successPrefix);
      sb.append(result);
      String success = sb.toString();

      Log.debug(logTag, success);
    }
    
    // A success clears the shared retry counter kept by the telemetry agent.
    this.store.telemetryAgent.retryCount.set(0);
    
    this.store.scheduleDelete(result);
  }

  @Override
  public void onFailure(String result) {
    if(Log.enabled) {
      StringBuilder sb = new StringBuilder(failurePrefix);
      sb.append(result);
      String failureMsg = sb.toString();
      Log.error(logTag, failureMsg);
    }

    // An empty id cannot match a pending entry, so nothing is removed.
    if(StringUtils.isEmpty(result)) {
      return;
    }

    Log.debug(logTag, removingMessage);
    this.store.pending.remove(result);

    Log.debug(logTag, removedMessage);
  }
}
