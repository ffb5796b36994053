package session.actions;

import app.drm.msl.MslSessionManager;

import app.msl.MslClientBase;

import model.ActionDescriptor;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Action that performs the following:
 *  <ol>
 *      <li>sets the initialized flag of the msl client once</li>
 *      <li>resets the client and requests an msl logout</li>
 *      <li>reports that this action was executed</li>
 *  </ol>
 */
public final class LogoutAction extends TypedAction {
    @Override
    public final int getTypeCode() {
        return 106030;
    }

    public LogoutAction(ActionDescriptor descriptor, MslClientBase context) {
        super(descriptor, context);
    }

    /**
     * Sets the client's initialized flag; if it was already set, does nothing.
     * Otherwise the client is {@link MslClientBase#reset() reset}, an msl logout is
     * requested from the {@link MslSessionManager#userAgent user agent}
     * and the request is reported.
     */
    @Override
    public final void execute() {
        MslClientBase client = context;
        AtomicBoolean initCheck = client.initialized;
        synchronized (initCheck) {
            if (client.initialized.get()) {
                return;
            }
            client.initialized.set(true);
        }
        client.reset();

        MslSessionManager sessionManager = ((MslSessionManager)client.callback);
        sessionManager.userAgent.requestMslLogout();
        sessionManager.reportException(logoutEvent, null, null);
    }

    public static void initStrings(boolean resetFlag) {
        if (resetFlag) {
            LogoutAction.initStrings(false);
        }
        LogoutAction.logoutEvent = LogoutAction.decryptString("");
    }

    static String logoutEvent;
    public static char[] xorKey;

    // Decodes an obfuscated string with a generated XOR key.
    public static String decryptString(String input) {
        char[] key = LogoutAction.xorKey;
        if (key == null) {
            LogoutAction.xorKey = new char[32767];
            int n = 3;
            for (int i = 0; i < 32767; ++i) {
                n = (n + (n ^ i) + 39) % 63;
                LogoutAction.xorKey[i] = (char) n;
            }
            key = LogoutAction.xorKey;
        }
        char[] result = new char[input.length()];
        char[] chars = input.toCharArray();
        for (int i=0; i < input.length(); ++i)
            result[i] = (char)(result[i] + (char)(chars[i] ^ key[i]));
        return new String(result);
    }

    static {
        LogoutAction.initStrings(false);
    }
}
