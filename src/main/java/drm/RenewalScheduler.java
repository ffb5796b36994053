/*
 * Listens to a ForegroundTracker and runs RenewalTask on the main looper 60 seconds after a
 * session opens, or after construction when the tracker is not in the foreground. pending marks
 * that a task posted by onSessionOpened is queued. A repeated open restarts the delay, and
 * onSessionClosed cancels the task and calls handleSessionClosed on the shared DrmProvisioning
 * instance. RenewalTask reads tracker, handler, pending and renewalTask directly to stop itself.
 */
package drm;

import android.os.Handler;
import android.os.Looper;

import com.netflix.mediaclient.Log;
import java.util.Objects;
import com.netflix.msl.client.error.RestoreKeyFailedException;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import connection.AbstractDrmListener;
import tracking.ForegroundTracker;

public final class RenewalScheduler extends AbstractDrmListener {
    static String alreadyPendingMessage;
    static String logTag;
    static String nullDrmMessage;
    static String renewalIntervalMessage;
    static String scheduleMessage;
    static String startMessage;
    static String stopMessage;
    public final ForegroundTracker tracker;
    public final Handler handler;
    public final ArrayList listeners = new ArrayList<>();
    /**
     * Set while a task posted by onSessionOpened waits; cleared on close, or when the task finds
     * the tracker in the foreground.
     */
    public final AtomicBoolean pending = new AtomicBoolean(false);
    /**
     * One shared Runnable; removeCallbacks only removes posts of this exact instance.
     */
    public Runnable renewalTask;
    public RenewalState state = RenewalState.initial;

    static {
        initStrings(false);
    }

    public RenewalScheduler(ForegroundTracker tracker) {
        // Bound to the main looper, so delayed tasks run on the main thread whichever thread
        // builds the scheduler.
        this.handler = new Handler(Looper.getMainLooper());
        Objects.requireNonNull(tracker, nullDrmMessage);
        this.tracker = tracker;
        // Registered before the first schedule so open and close events reach this object from the
        // start.
        tracker.addListener(this);
        scheduleRenewal();
    }

    public static void initStrings(boolean decode) {
        if (decode) {
            initStrings(false);
        }
        stopMessage = DrmRetryGate.decode("");
        renewalIntervalMessage = DrmRetryGate.decode("");
        alreadyPendingMessage = DrmRetryGate.decode("");
        logTag = DrmRetryGate.decode("");
        nullDrmMessage = DrmRetryGate.decode("");
        scheduleMessage = DrmRetryGate.decode("");
        startMessage = DrmRetryGate.decode("");
    }

    public final void scheduleRenewal() {
        // Schedules only while the tracker reports not-foreground; this path does not set pending.
        if (!this.tracker.isForeground()) {
            if (Log.enabled) {
                Log.debugFormatted(logTag, scheduleMessage, Integer.valueOf(60));
            }
            this.renewalTask = new RenewalTask(this);
            // 60 * 1000 ms, the same 60 seconds that onSessionOpened uses.
            this.handler.postDelayed(this.renewalTask, 60 * 1000);
        }
    }

    @Override
    public final void onSessionClosed(ForegroundTracker source) {
        Log.debug(logTag, stopMessage);
        this.pending.set(false);
        Runnable runnable = this.renewalTask;
        if (runnable != null) {
            this.handler.removeCallbacks(runnable);
        }
        try {
            BaseDrmSession session;
            // Read under the class lock that DrmProvisioning's synchronized static methods use.
            synchronized (DrmProvisioning.class) {
                session = DrmProvisioning.instance;
            }
            session.handleSessionClosed();
        } catch (RestoreKeyFailedException restoreKeyFailedException) {
            // A failed key restore is deliberately ignored here.
        }
    }

    @Override
    public final void onSessionOpened(ForegroundTracker source) {
        Log.debug(logTag, startMessage);
        // Locking on pending makes the check and set below one step, so two opens cannot both see
        // it false.
        synchronized (this.pending) {
            if (this.renewalTask == null) {
                this.renewalTask = new RenewalTask(this);
            }
            // If a task is already queued, it is removed so the delay restarts. Opens at 0 s and
            // 30 s give one run at 90 s, not two runs.
            if (this.pending.get()) {
                Log.warn(logTag, alreadyPendingMessage);
                this.handler.removeCallbacks(this.renewalTask);
            } else {
                this.pending.set(true);
            }
            if (Log.enabled) {
                Log.debugFormatted(logTag, renewalIntervalMessage, Integer.valueOf(60));
            }
            this.handler.postDelayed(this.renewalTask, 60000);
        }
    }
}
