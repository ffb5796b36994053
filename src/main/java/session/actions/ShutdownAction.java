package session.actions;

import android.content.Context;

import app.drm.msl.MslSessionManager;

import app.msl.MslClientBase;

import com.netflix.mediaclient.StatusCode;
import com.netflix.mediaclient.util.ContextPrefs;
import com.netflix.mediaclient.util.IntentUtils;

import model.ActionDescriptor;

import drm.DrmErrorMapper;
import drm.DrmErrorReporter;

import tracking.ForegroundTracker;

/**
 * Action that stores a preference flag and then either restarts the
 * application, when a key provider exists and is not
 * {@link ForegroundTracker#isConnected() connected}, or reports an error status.
 */
public final class ShutdownAction extends TypedAction {
    @Override
    public final int getTypeCode() {
        return 106046;
    }

    public ShutdownAction(ActionDescriptor descriptor, MslClientBase context) {
        super(descriptor, context);
    }

    public static void initStrings(boolean resetFlag) {
        if (resetFlag) {
            ShutdownAction.initStrings(false);
        }
        ShutdownAction.prefsKey = LogoutAction.decryptString("");
        ShutdownAction.inactiveMsg = LogoutAction.decryptString("");
        ShutdownAction.activeMsg = LogoutAction.decryptString("");
        ShutdownAction.logTag = LogoutAction.decryptString("");
    }

    /**
     * {@link ContextPrefs#putBoolean(android.content.Context, java.lang.String, boolean) Sets}
     * a preference flag. If the key provider exists and is not connected, the application is
     * {@link IntentUtils#restartApp(android.content.Context) restarted}; otherwise an error
     * status is reported through the session manager's error reporter.
     */
    @Override
    public final void execute() {
        MslClientBase client = context;
        MslSessionManager clientManager = ((MslSessionManager)client.callback);
        Context context = clientManager.context;
        String key = ShutdownAction.prefsKey;
        ContextPrefs.putBoolean(context, key, true);
        ForegroundTracker tracker = clientManager.foregroundTracker;
        if (tracker != null && !tracker.isForeground()) {
            String result = ShutdownAction.activeMsg;
            com.netflix.mediaclient.Log.debug(ShutdownAction.logTag, result);

            context = clientManager.context;
            IntentUtils.restartApp(context);
        } else {
            String result = ShutdownAction.inactiveMsg;
            com.netflix.mediaclient.Log.debug(ShutdownAction.logTag, result);

            DrmErrorMapper errorMapper = clientManager.errorMapper;
            StatusCode status = StatusCode.MSL_SHUTDOWN;
            ((DrmErrorReporter)errorMapper).reportError(status, null);
        }
    }

    static String inactiveMsg;
    static String prefsKey;

    static String logTag;
    static String activeMsg;

    static {
        ShutdownAction.initStrings(false);
    }
}
