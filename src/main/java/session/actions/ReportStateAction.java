package session.actions;

import app.drm.msl.MslSessionManager;

import app.msl.MslClientBase;

import clock.ElapsedClock;

import model.ActionDescriptor;

import keystore.ResourceRegistry;

import tokens.MasterToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Action that reports whether the {@link MslClientBase#state resource registry}
 * has a current {@link MasterToken}, whether it holds a resource for that key,
 * and the time from the {@link ElapsedClock clock}.
 */
public final class ReportStateAction extends TypedAction {

    @Override
    public final int getTypeCode() {
        return 204055;
    }

    public ReportStateAction(ActionDescriptor descriptor, MslClientBase context) {
        super(descriptor, context);
    }

    public static void initStrings(boolean resetFlag) {
        if (resetFlag) {
            ReportStateAction.initStrings(false);
        }
        ReportStateAction.timestampKey = LogoutAction.decryptString("");
        ReportStateAction.hasSessionKey = LogoutAction.decryptString("");
        ReportStateAction.hasResourceKey = LogoutAction.decryptString("");
        ReportStateAction.reportEvent = LogoutAction.decryptString("");
    }

    /**
     * Checks whether the {@link ResourceRegistry resource registry} has a current key
     * and whether it holds a resource for that key, then reports both
     * together with the clock time to the {@link MslClientBase#callback callback}.
     */
    @Override
    public final void execute() {
        MasterToken key = context.state.currentKey();
        boolean hasMslSession = key != null;

        boolean hasMslResource;
        if (hasMslSession) {
            ResourceRegistry resourceRegistry = context.state;
            synchronized (resourceRegistry) {
                hasMslResource = resourceRegistry.resources.get(key) != null;
            }
        } else {
            hasMslResource = false;
        }

        long timestamp = ElapsedClock.now();

        Map data = new HashMap();
        String sessionStatus = String.valueOf(hasMslSession);
        data.put(ReportStateAction.hasSessionKey, sessionStatus);
        String resourceStatus = String.valueOf(hasMslResource);
        data.put(ReportStateAction.hasResourceKey, resourceStatus);
        String timestampText = String.valueOf(timestamp);
        data.put(ReportStateAction.timestampKey, timestampText);
        ((MslSessionManager)context.callback).reportException(ReportStateAction.reportEvent, null, data);
    }

    static String timestampKey;
    static String hasResourceKey;
    static String reportEvent;

    static {
        ReportStateAction.initStrings(false);
    }

    static String hasSessionKey;
}
