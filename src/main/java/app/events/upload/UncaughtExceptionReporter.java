/*
 * Records failures for telemetry in two ways. installHandler chains a default uncaught exception
 * handler that saves the error as JSON in preferences before passing control to the previous
 * handler. reportException sends a caught throwable at once as an ExceptionOccurred event. The
 * tags, keys and messages come from initStrings, which runs at class load.
 */
package app.events.upload;

import android.content.Context;

import com.netflix.cl.Logger;
import com.netflix.cl.model.event.discrete.ExceptionOccurred;
import com.netflix.cl.util.ExtCLUtils;
import com.netflix.mediaclient.Log;
import com.netflix.mediaclient.util.ContextPrefs;

import org.json.JSONException;

import app.pushpayload.XorStringDecoder;

public abstract class UncaughtExceptionReporter {
    static String handlerMessage;
    static String lambdaLogTag;
    static String storeErrorMessage;
    static String errorSourceTag;
    static String uncaughtErrorTag;
    static String crashKey;
    static String logTag;
    static String jsonErrorMessage;
    static String handlerInvokedMessage;

    static {
        initStrings(false);
    }

    /**
     * Sets a default uncaught exception handler that stores the error and then calls the
     * previous handler.
     */
    public static void installHandler(XorStringDecoder decoder) {
        // The previous handler is captured before it is replaced so the new handler can pass the
        // crash on to it.
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((Thread thread, Throwable throwable) -> {
            Log.d(lambdaLogTag, handlerInvokedMessage);
            // The context is read from the decoder when a crash happens, not when the handler is
            // installed.
            final Context context = decoder.context;

            Log.d(logTag, handlerInvokedMessage);
            com.netflix.cl.model.Error error =
                    ExtCLUtils.toError(uncaughtErrorTag,null, throwable);
            Log.d(logTag, handlerMessage, error);
            try {
                // The error is written and committed before the previous handler runs, since that
                // handler usually ends the process on Android.
                ContextPrefs.putString(context, crashKey, error.toJSONObject().toString());
                ContextPrefs.commit(context);
            } catch (JSONException jse) {
                // A serialization failure is only logged; the crash still goes on to the previous
                // handler.
                Log.e(logTag, storeErrorMessage, jse);
            }

            // Hand over to the previous uncaught exception handler
            defaultHandler.uncaughtException(thread, throwable);
        });
    }

    /**
     * Logs a throwable as an ExceptionOccurred event, serialized as JSON.
     */
    public static void reportException(Throwable t) {
        try {
            // If building the JSON fails, no event is sent and only a log line is written.
            String json = ExtCLUtils.toError(errorSourceTag, t).toJSONObject().toString();
            Logger.INSTANCE.logEvent(new ExceptionOccurred(Boolean.FALSE, json));
        } catch (JSONException jse) {
            Log.e(logTag, jsonErrorMessage, t);
        }
    }

    /**
     * Runs once from the static block; with test set, a normal pass runs first and the assignments
     * then repeat with the same results.
     */
    public static void initStrings(boolean test) {
        if (test) initStrings(false);
        handlerMessage = ErrorReporterAdapter.decodeString("");
        lambdaLogTag = ErrorReporterAdapter.decodeString("");
        storeErrorMessage = ErrorReporterAdapter.decodeString("");
        errorSourceTag = ErrorReporterAdapter.decodeString("");
        uncaughtErrorTag = ErrorReporterAdapter.decodeString("");
        crashKey = ErrorReporterAdapter.decodeString("");
        logTag = ErrorReporterAdapter.decodeString("");
        jsonErrorMessage = ErrorReporterAdapter.decodeString("");
        handlerInvokedMessage = ErrorReporterAdapter.decodeString("");
    }
}
