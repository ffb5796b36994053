/*
 * Reads the active Android network and mirrors it into the logging library's context, keeping the
 * wired, wifi and mobile connection contexts in step with it. Each call starts from the
 * application context, asks the connectivity service for the active network, and then adds the
 * context that matches the network type while removing the other two. When there is no
 * connectivity service or no active network, all three contexts are removed. The message and tag
 * strings are decoded once at class load by initStrings.
 */
package app.events.upload;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.netflix.cl.Logger;
import com.netflix.cl.model.context.MobileConnection;
import com.netflix.cl.model.context.WifiConnection;
import com.netflix.cl.model.context.WiredConnection;
import com.netflix.mediaclient.Log;

public final class NetworkConnectionTracker {
    /**
     * These strings are filled by initStrings when the class loads and are only read afterwards.
     */
    static String checkingMessage;
    static String connectivityLogPrefix;
    static String connectivityServiceName;
    static String noServiceMessage;
    static String logTag;
    static String typeSeparator;
    static String noNetworkMessage;
    static String unknownTypeMessage;

    static {
        initStrings(false);
    }


    /**
     * Updates the logger's connection context from the active network.
     */
    public void updateConnectionContext(Context context) {
        Context appContext = context.getApplicationContext();
        Log.d(logTag, checkingMessage);
        // The connectivity service is always looked up on the application context rather than on
        // the context passed in.
        Context connContext = appContext.getApplicationContext();
        String svc = connectivityServiceName;
        ConnectivityManager cnmr = (ConnectivityManager) connContext.getSystemService(svc);
        if (cnmr == null) {
            Log.w(logTag, noServiceMessage);
            // No connectivity manager? We must be offline
            Logger.INSTANCE.removeExclusiveContext(WiredConnection.class);
            Logger.INSTANCE.removeExclusiveContext(WifiConnection.class);
            Logger.INSTANCE.removeExclusiveContext(MobileConnection.class);
            return;
        }
        NetworkInfo ntwk = cnmr.getActiveNetworkInfo();
        if (ntwk == null) {
            Log.w(logTag, noNetworkMessage);
            // No active network info? We must be offline
            Logger.INSTANCE.removeExclusiveContext(WiredConnection.class);
            Logger.INSTANCE.removeExclusiveContext(WifiConnection.class);
            Logger.INSTANCE.removeExclusiveContext(MobileConnection.class);
            return;
        }
        // A network that is still connecting counts as connected here, so its context is added
        // before the link is fully up.
        boolean conn = ntwk.isConnectedOrConnecting();
        int type = ntwk.getType();
        // The guard skips building the log string when logging is off.
        if (Log.enabled) {
            Log.d(logTag, new StringBuilder(connectivityLogPrefix).append(conn).append(typeSeparator).append(type).toString());
        }
        // Each known type removes the two other connection kinds whatever the connected state, so
        // after such a call at most the context for the current kind has been added.
        switch (type) {
            case ConnectivityManager.TYPE_MOBILE:
            // WiMAX is treated the same as a mobile connection.
            case ConnectivityManager.TYPE_WIMAX:
                // Remove any wifi or wired connection, update the mobile connection
                if (conn) {
                    Logger.INSTANCE.addContext(new MobileConnection());
                } else {
                    Logger.INSTANCE.removeExclusiveContext(MobileConnection.class);
                }
                Logger.INSTANCE.removeExclusiveContext(WiredConnection.class);
                Logger.INSTANCE.removeExclusiveContext(WifiConnection.class);
                break;
            case ConnectivityManager.TYPE_WIFI:
                // Remove any mobile or wired connection, update the wifi connection
                if (conn) {
                    Logger.INSTANCE.addContext(new WifiConnection());
                } else {
                    Logger.INSTANCE.removeExclusiveContext(WifiConnection.class);
                }
                Logger.INSTANCE.removeExclusiveContext(WiredConnection.class);
                Logger.INSTANCE.removeExclusiveContext(MobileConnection.class);
                break;
            case ConnectivityManager.TYPE_ETHERNET:
                // Remove any wifi or mobile connection, update the wired connection
                if (conn) {
                    Logger.INSTANCE.addContext(new WiredConnection());
                } else {
                    Logger.INSTANCE.removeExclusiveContext(WiredConnection.class);
                }
                Logger.INSTANCE.removeExclusiveContext(WifiConnection.class);
                Logger.INSTANCE.removeExclusiveContext(MobileConnection.class);
                break;
            // Any other type, such as TYPE_BLUETOOTH or TYPE_VPN, is only logged; the existing
            // connection contexts stay as they were.
            default:
                Log.d(logTag, new StringBuilder(unknownTypeMessage).append(type).toString());
        }
    }

    /**
     * Runs once from the static block; with test set, a normal pass runs first and the assignments
     * then repeat with the same results.
     */
    public static void initStrings(boolean test) {
        if (test) initStrings(false);
        connectivityLogPrefix = ErrorReporterAdapter.decodeString("");
        connectivityServiceName = ErrorReporterAdapter.decodeString("");
        typeSeparator = ErrorReporterAdapter.decodeString("");
        checkingMessage = ErrorReporterAdapter.decodeString("");
        unknownTypeMessage = ErrorReporterAdapter.decodeString("");
        noServiceMessage = ErrorReporterAdapter.decodeString("");
        noNetworkMessage = ErrorReporterAdapter.decodeString("");
        logTag = ErrorReporterAdapter.decodeString("");
    }
}
