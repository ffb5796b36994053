/*
 * Runnable posted by RenewalScheduler. When it fires it checks the tracker: if it is not in the
 * foreground, it calls handleRenewalTimeout on the DrmProvisioning instance. Otherwise it clears
 * the scheduler's pending flag and removes any queued post of the shared task.
 */
package drm;

import com.netflix.mediaclient.Log;


class RenewalTask implements Runnable {
    static String logTag;
    static String notProvisionedMessage;
    static String provisionedStateLabel;
    static String renewalStoppedMessage;
    final RenewalScheduler scheduler;

    static {
        initStrings(false);
    }

    RenewalTask(RenewalScheduler scheduler) {
        this.scheduler = scheduler;
    }

    public static void initStrings(boolean decode) {
        if (decode) {
            initStrings(false);
        }
        logTag = DrmRetryGate.decode("");
        renewalStoppedMessage = DrmRetryGate.decode("");
        provisionedStateLabel = DrmRetryGate.decode("");
        notProvisionedMessage = DrmRetryGate.decode("");
    }

    @Override
    public void run() {
        if (Log.enabled) {
            Log.debugFormatted(logTag, provisionedStateLabel, Boolean.valueOf(!scheduler.tracker.isForeground()));
        }
        if (!scheduler.tracker.isForeground()) {
            Log.debug(logTag, notProvisionedMessage);
            BaseDrmSession session;
            // Taken under the same class lock as DrmProvisioning's synchronized static methods.
            synchronized (DrmProvisioning.class) {
                session = DrmProvisioning.instance;
            }
            session.handleRenewalTimeout();
            return;
        }
        Log.debug(logTag, renewalStoppedMessage);
        // Clearing pending lets the next onSessionOpened post a fresh run without the
        // already-pending path.
        scheduler.pending.set(false);
        Runnable runnable = scheduler.renewalTask;
        if (runnable != null) {
            scheduler.handler.removeCallbacks(runnable);
        }
    }
}
