/*
 * Holds the single process-wide DrmProvisioner and creates it at most once. provision builds it
 * from the tracker, setup, error mapper and callback, stores it in the static instance, then asks
 * it for keys right away. getInstance and getInstanceChecked read that field under the same class
 * lock. The static block fills the log and error strings before any of these methods run.
 */
package drm;

import android.media.UnsupportedSchemeException;

import com.netflix.mediaclient.Log;

import tracking.ForegroundTracker;
import app.drm.widevine.WidevineSetup;

public abstract class DrmProvisioning {
    static String initLogMessage;
    static String provisionDoneMessage;
    /**
     * Written only by provision and null until provision gets past the constructor;
     * RenewalScheduler and RenewalTask read it while holding the DrmProvisioning class lock.
     */
    public static DrmProvisioner instance;
    static String invalidStateMessage;
    static String logTag;
    static String provisionLogTag;
    static String provisionStartMessage;
    static String unsupportedModeMessage;

    static {
        initStrings(false);
    }

    public static synchronized DrmProvisioner getInstance() {
        return instance;
    }

    /**
     * Only requiredState 1 returns the instance; any other value throws IllegalStateException.
     */
    public static synchronized DrmProvisioner getInstanceChecked(int requiredState) {
        if (requiredState == 1) {
            return instance;
        }
        throw new IllegalStateException(unsupportedModeMessage);
    }

    public static synchronized void provision(ForegroundTracker tracker, WidevineSetup widevineSetup, DrmErrorMapper mapper, DrmSessionCallback callback) throws UnsupportedSchemeException {
        // A second call throws, so one provisioner exists per process.
        if (instance != null) {
            throw new IllegalStateException(invalidStateMessage);
        }
        Log.debug(provisionLogTag, provisionStartMessage);
        DrmProvisioner provisioner = new DrmProvisioner(tracker, widevineSetup, mapper, callback);
        // Stored before requestKeys runs, so an exception from requestKeys still leaves the
        // instance set, and a later provision call throws.
        instance = provisioner;
        Log.debug(logTag, initLogMessage);
        provisioner.requestKeys(false);
        Log.debug(provisionLogTag, provisionDoneMessage);
    }

    /**
     * With decode true it first runs itself with false and then assigns every string again, so
     * both paths end with the same values.
     */
    public static void initStrings(boolean decode) {
        if (decode) {
            initStrings(false);
        }
        logTag = DrmRetryGate.decode("");
        invalidStateMessage = DrmRetryGate.decode("");
        initLogMessage = DrmRetryGate.decode("");
        provisionStartMessage = DrmRetryGate.decode("");
        provisionDoneMessage = DrmRetryGate.decode("");
        provisionLogTag = DrmRetryGate.decode("");
        unsupportedModeMessage = DrmRetryGate.decode("");
    }
}
