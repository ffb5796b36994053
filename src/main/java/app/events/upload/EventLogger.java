/*
 * Sends logging envelopes: each one is serialized to JSON, written to the disk cache through
 * saveEntry, and dispatched as a request through the MslClientSettings dispatcher, all on a
 * dedicated HandlerThread. send and sendEnvelopeForProfile read the current profile id on the
 * caller's thread and post sendEnvelope to that thread; the latter also attaches an explicit
 * profile id in a data map. A RetryCallback receives the request result. On failure only the
 * pending mark is cleared, so the stored file stays for the base class's disk scan to upload
 * again.
 */
package app.events.upload;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.netflix.cl.EventSender;
import com.netflix.cl.Logger;
import com.netflix.cl.model.envelope.LoggingEnvelope;
import com.netflix.cl.model.event.discrete.ExceptionOccurred;
import com.netflix.cl.util.ExtCLUtils;
import com.netflix.mediaclient.Log;
import com.netflix.mediaclient.servicemgr.NetflixDataRequest;
import com.netflix.mediaclient.util.StringUtils;
import app.platform.AgentContainer;
import app.socket.EventQueue;
import app.platform.AgentRegistry;
import config.MslClientSettings;
import config.MslConfig;

import java.util.HashMap;
import java.util.Map;

public final class EventLogger extends AbstractEventCache implements EventSender {

  public final EventQueue queue = new EventQueue();
  public final NetworkConnectionTracker networkTracker = new NetworkConnectionTracker();
  public final Handler handler;
  public final MslConfig requestDispatcher;

  static String errorContext;
  static String storedMessage;
  static String handlerThreadName;
  static String profileFallbackMessage;
  static String requestSentMessage;
  static String logTag;

  static String mainThreadMessage;
  static String errorMessage;
  static String sendingEventsMessage;

  static String outOfMemoryMessage;
  static String profileGuidKey;
  static String secondaryErrorMessage;

  static String jsonLogMessage;
  static String fallbackTag;
  static String envelopeCountMessage;
  static String beforeRequestMessage;

  static {
    initStrings(false);
  }

  /**
   * The thread is started before its looper is taken for the Handler, since a looper exists only
   * on a running HandlerThread.
   */
  public EventLogger(Context context, AgentContainer registry) {
    super(context, registry);
    this.networkTracker.updateConnectionContext(context);
    HandlerThread thread = new HandlerThread(handlerThreadName);
    thread.start();
    this.handler = new Handler(thread.getLooper());
    this.requestDispatcher = (MslConfig)((AgentRegistry)registry).getAgent(MslConfig.class);
  }

  public static void initStrings(boolean repeat) {
    if (repeat) {
      initStrings(false);
    }
    
    sendingEventsMessage = ErrorReporterAdapter.decodeString("");
    errorContext = ErrorReporterAdapter.decodeString("");
    
    jsonLogMessage = ErrorReporterAdapter.decodeString("");
    fallbackTag = ErrorReporterAdapter.decodeString("");
    handlerThreadName = ErrorReporterAdapter.decodeString("");
    beforeRequestMessage = ErrorReporterAdapter.decodeString("");
    
    logTag = ErrorReporterAdapter.decodeString("");
    storedMessage = ErrorReporterAdapter.decodeString("");
    
    envelopeCountMessage = ErrorReporterAdapter.decodeString("");
    
    errorMessage = ErrorReporterAdapter.decodeString("");
    profileGuidKey = ErrorReporterAdapter.decodeString("");
    
    mainThreadMessage = ErrorReporterAdapter.decodeString("");
    secondaryErrorMessage = ErrorReporterAdapter.decodeString("");
    
    profileFallbackMessage = ErrorReporterAdapter.decodeString("");
    requestSentMessage = ErrorReporterAdapter.decodeString("");
    
    outOfMemoryMessage = ErrorReporterAdapter.decodeString("");
  }

  
  /**
   * The profile id is captured now, so the envelope is sent for the profile active when it was
   * queued, even if the profile changes before the handler runs.
   */
  public final void send(LoggingEnvelope envelope) {
    String profileId = this.userAgent.getCurrentProfileGuid();

    if (Log.enabled) {
      Object[] fmtArgs = new Object[2];
      fmtArgs[0] = envelope.getNumberOfEvents();
      fmtArgs[1] = profileId;
      
      Log.debugFormatted(logTag, sendingEventsMessage, fmtArgs);
    }

    this.handler.post(() -> {
        sendEnvelope(envelope,  profileId, null);
    });
  }

  /**
   * Must run off the main thread, normally on the handler thread. data may be null and is passed
   * straight to the request factory.
   */
  public final void sendEnvelope(LoggingEnvelope envelope, String profileId, Map data) {
    if(Looper.myLooper() == Looper.getMainLooper()) {
      throw new IllegalStateException(mainThreadMessage);
    }
    
    if(Log.enabled) {
      Object[] fmtArgs = new Object[2];
      fmtArgs[0] = envelope.getNumberOfEvents();
      fmtArgs[1] = !(Looper.myLooper() == Looper.getMainLooper())?Boolean.TRUE:Boolean.FALSE;
      Log.debugFormatted(logTag, envelopeCountMessage, fmtArgs);
    }
    
    try {
        String json = envelope.toJSONObject().toString();
        
        if (Log.enabled) {
           Log.verbose(logTag, jsonLogMessage);
           Log.logChunked(logTag, json);
         }

         // saveEntry returns null on failure; the request is still sent, just without an entry id
         // and without a pending mark.
         String entryId = saveEntry(json);
         
         if(entryId != null) {
          // Marking the id pending keeps a disk scan from uploading the same file while this
          // request is in flight.
          pending.add(entryId);
         }

         Log.debug(logTag, storedMessage);
         RetryCallback callback = new RetryCallback(this, json);

        Log.debug(logTag, beforeRequestMessage);

        // A null profile id falls back to the profile current on this thread.
        if (profileId == null) {
          Log.debug(logTag, profileFallbackMessage);
          profileId = userAgent.getCurrentProfileGuid();
        }

        NetflixDataRequest req = requestFactory.createRequest(
                            context, 
                            profileId, 
                            entryId,
                            json, 
                            data, 
                            callback
        );

      ((MslClientSettings)this.requestDispatcher).addRequest(req);
        Log.debug(logTag, requestSentMessage);
    }catch(OutOfMemoryError ex) {
      Log.errorFormatted(logTag, outOfMemoryMessage, ex);
      
      System.gc();

      try {
        com.netflix.cl.model.Error event = ExtCLUtils.toError(errorContext, null, ex);
        
        if(event != null) {
          ExceptionOccurred result = new ExceptionOccurred(false, event.toJSONObject().toString());
          Logger.INSTANCE.logEvent(result);
        }
      }catch(Throwable secondary) {
        Log.errorFormatted(fallbackTag, secondaryErrorMessage, secondary);
      }
    }catch(Throwable ex) {
        Log.errorFormatted(logTag, errorMessage, ex);
    }
  }

  /**
   * contextId, the current profile, identifies the request, while a non-empty profileId travels in
   * the data map under profileGuidKey. A null or empty profileId gives a null map, the same as
   * send.
   */
  public final void sendEnvelopeForProfile(LoggingEnvelope envelope, String profileId) {
    String contextId = this.userAgent.getCurrentProfileGuid();
    
    if (Log.enabled) {
      Object[] fmtArgs = new Object[2];
      fmtArgs[0] = envelope.getNumberOfEvents();
      fmtArgs[1] = contextId;
    
      Log.debugFormatted(logTag, sendingEventsMessage, fmtArgs);
    }

    Map data = null;

    if(!StringUtils.isEmpty(profileId)) {
      data = new HashMap();
      data.put(profileGuidKey, profileId);
    }

    // The lambda needs an effectively final reference to the map.
    final Map finalData = data;
    
    this.handler.post(() -> {
      sendEnvelope(envelope, contextId, finalData);
    });
  }
}
