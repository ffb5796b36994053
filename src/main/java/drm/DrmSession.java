/*
 * Gets DRM keys for a MediaDrm session and falls back to device provisioning when the device
 * reports it is not provisioned. requestKeys opens a short-lived session, asks for a key request
 * and closes it. A NotProvisionedException on the first attempt starts provision, which fetches a
 * provisioning request from drmHolder and posts it with ProvisionRequest. Its
 * ProvisionResponseHandler gives the reply to MediaDrm and calls requestKeys(true). Results go to
 * callback.onReady or callback.onError, and failures are also passed to the error mapper as a
 * DrmErrorReporter.
 */
package drm;

import android.media.MediaDrm;
import android.media.NotProvisionedException;
import android.media.UnsupportedSchemeException;

import com.netflix.mediaclient.Log;
import com.netflix.mediaclient.util.DrmConstants;

import java.util.HashMap;
import java.util.UUID;

import tracking.ForegroundTracker;
import com.netflix.mediaclient.android.app.Status;
import app.status.StatusCodes;
import media.KeyRequestWrapper;
import provision.DrmRequestContext;
import app.drm.widevine.WidevineSetup;

public abstract class DrmSession extends BaseDrmSession {
    public static final UUID drmUuid;

    static {
        // Scheme UUID taken from DrmConstants at class load.
        drmUuid = DrmConstants.schemeUuid;
    }

    public DrmSession(WidevineSetup setup, DrmSessionCallback callback, DrmErrorMapper errorMapper, ForegroundTracker tracker) throws UnsupportedSchemeException {
        super(setup, callback, errorMapper, tracker);
    }

    /**
     * Close errors are logged and swallowed, so cleanup inside a catch block cannot replace the
     * failure being handled. A null id, as when openSession itself threw, is skipped.
     */
    public final void closeSessionQuietly(byte[] sessionId) {
        if (sessionId != null) {
            try {
                this.drmHolder.closeSession(sessionId);
            } catch (Throwable error) {
                Log.errorFormatted(DrmRetryGate.decode(""), DrmRetryGate.decode(""), error);
            }
        }
    }

    /**
     * A failure is tried once more only when isRecoverable accepts it; otherwise it propagates to
     * the caller. The request runs as an AsyncTask, so this returns before any response arrives,
     * and isRenewal travels on to the response handler.
     */
    public final void provision(boolean isRenewal) {
        DrmRequestContext context;
        try {
            context = this.drmHolder.getProvisionRequest();
        } catch (Throwable error) {
            if (!isRecoverable(error)) {
                throw error;
            }
            context = this.drmHolder.getProvisionRequest();
        }
        new ProvisionRequest(context, new ProvisionResponseHandler(this, context, isRenewal)).execute(new Void[0]);
    }

    /**
     * isRetry false marks a first attempt. true is passed after a provisioning response, so a
     * second NotProvisionedException ends in KEY_REQUEST_FAILED instead of another provisioning
     * round.
     */
    public final void requestKeys(boolean isRetry) {
        byte[] sessionId = null;
        byte[] retrySessionId = null;
        try {
            sessionId = this.drmHolder.mediaDrm.openSession();
            // Key type 2 is MediaDrm.KEY_TYPE_OFFLINE; the optional parameters map is empty.
            MediaDrm.KeyRequest keyRequest = this.drmHolder.mediaDrm.getKeyRequest(sessionId, DrmInitDataHolder.initData, DrmRetryGate.decode(""), 2, new HashMap<String, String>());
            new KeyRequestWrapper(keyRequest);
            // The session is closed as soon as the request is obtained; reaching here counts as
            // success and falls through to onReady.
            this.drmHolder.closeSession(sessionId);
        } catch (NotProvisionedException npe) {
            Status status;
            closeSessionQuietly(sessionId);
            if (isRetry) {
                status = StatusCodes.KEY_REQUEST_FAILED;
                ((DrmErrorReporter) this.errorMapper).reportError(status.getStatusCode(), npe);
                Log.errorFormatted(DrmRetryGate.decode(""), DrmRetryGate.decode(""), npe);
            } else {
                Log.errorFormatted(DrmRetryGate.decode(""), DrmRetryGate.decode(""), npe);
                try {
                    // On success this returns without onReady or onError; the final outcome comes
                    // later from ProvisionResponseHandler.
                    provision(true);
                    return;
                } catch (Throwable error) {
                    Log.errorFormatted(DrmRetryGate.decode(""), DrmRetryGate.decode(""), error);
                    // If starting provisioning throws, PROVISIONING_FAILED is reported together
                    // with the NotProvisionedException rather than the provisioning error.
                    status = StatusCodes.PROVISIONING_FAILED;
                    ((DrmErrorReporter) this.errorMapper).reportError(status.getStatusCode(), npe);
                }
            }
            // status holds whichever code the branch above set.
            this.callback.onError(status);
            return;
        } catch (Throwable error) {
            closeSessionQuietly(sessionId);
            if (!isRecoverable(error)) {
                Log.errorFormatted(DrmRetryGate.decode(""), DrmRetryGate.decode(""), error);
                this.callback.onError(StatusCodes.KEY_REQUEST_FAILED);
                return;
            }
            try {
                retrySessionId = this.drmHolder.mediaDrm.openSession();
                this.drmHolder.getKeyRequest(retrySessionId, DrmInitDataHolder.initData, new HashMap());
                this.drmHolder.closeSession(retrySessionId);
            } catch (Throwable retryError) {
                closeSessionQuietly(retrySessionId);
                // The log records the first error, not retryError.
                Log.errorFormatted(DrmRetryGate.decode(""), DrmRetryGate.decode(""), error);
                this.callback.onError(StatusCodes.KEY_REQUEST_FAILED);
                return;
            }
            Log.debug(DrmRetryGate.decode(""), DrmRetryGate.decode(""));
        }
        Log.debug(DrmRetryGate.decode(""), DrmRetryGate.decode(""));
        // Reached after the first request succeeds or after the recoverable retry succeeds.
        this.callback.onReady();
    }
}
