/*
 * Starts a telemetry session with the logging library and fills in the device context that later
 * events carry. startSession creates a TelemetryPlatform, starts the shared Logger with it, adds
 * the device context, and then reads a crash record saved in preferences by an earlier run. If the
 * record parses, it is reported as a LastAppCrashed event, and the stored record is removed
 * whether or not it could be read. addDeviceContext can also be called by itself and adds device,
 * OS, time zone, screen, app, SDK, engagement, WebView and ESN context.
 */
package app.events.upload;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;

import com.netflix.cl.Logger;
import com.netflix.cl.model.context.Device;
import com.netflix.cl.model.context.Esn;
import com.netflix.cl.model.context.OsVersion;
import com.netflix.cl.model.context.ScreenResolution;
import com.netflix.cl.model.context.TimeZone;
import com.netflix.cl.model.context.game.EngagementState;
import com.netflix.cl.model.context.game.mobile.AndroidWebViewPackageInfo;
import com.netflix.cl.model.context.game.mobile.GameAppVersion;
import com.netflix.cl.model.context.game.mobile.GameSdkVersion;
import com.netflix.cl.model.event.discrete.ExceptionOccurred;
import com.netflix.cl.model.event.discrete.LastAppCrashed;
import com.netflix.cl.model.game.EngagementType;
import com.netflix.mediaclient.Log;
import com.netflix.mediaclient.util.ContextPrefs;
import com.netflix.mediaclient.util.DeviceUtil;
import com.netflix.mediaclient.util.StringUtils;

import app.pushpayload.PushPayload;
import device.identity.BaseDeviceId;

import java.util.Date;

public abstract class SessionStarter {
    static String windowServiceName;
    static String crashPrefsKey;
    static String webViewPrefix;
    static String sdkVersion;
    static String crashLogTag;
    static String noCrashMessage;
    static String parsedMessage;
    static String loadErrorMessage;
    static String loadedMessage;
    static String restoredTag;
    static String versionSeparator;
    static String esnKey;
    static String logTag;
    static String startMessage;

    static {
        initStrings(false);
    }

    /**
     * Starts a telemetry session, adds the device context and logs any crash stored by the previous run.
     */
    public synchronized static TelemetryPlatform startSession(Context context) {
        // The method is synchronized on the class, so concurrent starts run one after another.
        Log.d(logTag, startMessage);
        TelemetryPlatform platform = new TelemetryPlatform();
        // The Logger has to be started before any context is added or any event is logged below.
        Logger.INSTANCE.start(platform);
        addDeviceContext(context);

        PushPayload payload = null;
        try {
            // A missing record gives null, which leaves payload null and skips the crash event.
            String payloadJson = ContextPrefs.getString(context, crashPrefsKey, null);
            Log.d(crashLogTag, loadedMessage, payloadJson);
            if (payloadJson != null) {
                payload = new PushPayload(payloadJson);
                Log.d(crashLogTag, parsedMessage, payload);
            }
        } catch (Throwable t) {
            // Any failure while reading or parsing is only logged; payload stays null, so no crash
            // event is sent for a damaged record.
            Log.e(crashLogTag, loadErrorMessage, t);
        }

        // The stored crash record is cleared once it has been read
        ContextPrefs.remove(context, crashPrefsKey);

        // Only a record that parsed is reported, and only when its json field is set; otherwise
        // just a debug message is written.
        if (payload != null) {
            Log.d(crashLogTag, restoredTag, payload);
            if (payload.json != null) {
                // The event carries the payload's string form rather than the raw stored JSON.
                Logger.INSTANCE.logEvent(new LastAppCrashed(payload.toString()));
            } else {
                Log.d(crashLogTag, noCrashMessage);
            }
        }

        return platform;
    }

    public static void addDeviceContext(Context context) {
        Logger.INSTANCE.addContext(new Device(BaseDeviceId.buildModelTag()));
        Logger.INSTANCE.addContext(new OsVersion(String.valueOf(Build.VERSION.SDK_INT)));
        // The offset is in milliseconds for the current instant, so daylight saving time is
        // included; for example, a zone one hour ahead of UTC gives 3600000.
        Logger.INSTANCE.addContext(new TimeZone((long) java.util.TimeZone.getDefault().getOffset(new Date().getTime())));
        // Each step guards against null, so a missing window service or display leaves metrics
        // null and no screen resolution is added.
        WindowManager wm = (WindowManager) context.getSystemService(windowServiceName);
        Display display = wm == null ? null : wm.getDefaultDisplay();
        DisplayMetrics metrics = display == null ? null : new DisplayMetrics();
        if (display != null) {
            // getRealMetrics reports the full size of the display rather than the area left for
            // apps.
            display.getRealMetrics(metrics);
        }

        if (metrics != null) {
            Logger.INSTANCE.addContext(new ScreenResolution((long) metrics.widthPixels, (long) metrics.heightPixels));
        }
        Logger.INSTANCE.addContext(new GameAppVersion(DeviceUtil.getVersionName(context), DeviceUtil.getVersionCode(context)));
        Logger.INSTANCE.addContext(new GameSdkVersion(sdkVersion));
        Logger.INSTANCE.addContext(new EngagementState(EngagementType.active));

        try {
            PackageInfo webViewPackageInfo = WebView.getCurrentWebViewPackage();
            if (webViewPackageInfo != null) {
                String packageName = webViewPackageInfo.packageName;
                String packageVersion = webViewPackageInfo.versionName;
                // The package name and version are logged even when one of them is null, but the
                // context below is added only when both are present.
                Log.d(logTag, new StringBuilder(webViewPrefix).append(packageName).append(versionSeparator).append(packageVersion).toString());
                if (packageName != null && packageVersion != null) {
                    Logger.INSTANCE.addContext(new AndroidWebViewPackageInfo(packageName, packageVersion));
                }
            }
        } catch (Exception e) {
            // A failure while reading the WebView package is logged as an ExceptionOccurred event
            // and does not stop the remaining context from being added.
            Logger.INSTANCE.logEvent(new ExceptionOccurred(Boolean.FALSE, e.getMessage()));
        }
        String esn = ContextPrefs.getString(context, esnKey, null);
        // The ESN context is added only when a stored value exists and StringUtils.isEmpty does
        // not report it as empty.
        if (!StringUtils.isEmpty(esn)) {
            Logger.INSTANCE.addContext(new Esn(esn));
        }
    }

    public static void initStrings(boolean test) {
        if (test) initStrings(false);
        windowServiceName = ErrorReporterAdapter.decodeString("");
        crashPrefsKey = ErrorReporterAdapter.decodeString("");
        webViewPrefix = ErrorReporterAdapter.decodeString("");
        sdkVersion = ErrorReporterAdapter.decodeString("");
        crashLogTag = ErrorReporterAdapter.decodeString("");
        noCrashMessage = ErrorReporterAdapter.decodeString("");
        parsedMessage = ErrorReporterAdapter.decodeString("");
        loadErrorMessage = ErrorReporterAdapter.decodeString("");
        loadedMessage = ErrorReporterAdapter.decodeString("");
        restoredTag = ErrorReporterAdapter.decodeString("");
        versionSeparator = ErrorReporterAdapter.decodeString("");
        esnKey = ErrorReporterAdapter.decodeString("");
        logTag = ErrorReporterAdapter.decodeString("");
        startMessage = ErrorReporterAdapter.decodeString("");
    }
}
