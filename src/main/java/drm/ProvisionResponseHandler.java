/*
 * Receives the result of one provisioning POST for a DrmSession and decides the next step. A
 * non-null body goes to MediaDrm.provideProvisionResponse, and if it is accepted, key acquisition
 * restarts with requestKeys(true). A 400, a denial, any other failure or a missing body is
 * reported to the session's error mapper with the URL in the message, and then callback.onError is
 * signalled. A missing body while isRenewal is true instead starts one more provisioning round
 * with the flag false.
 */
package drm;

import android.media.DeniedByServerException;
import android.os.Build;

import com.netflix.mediaclient.Log;
import com.netflix.mediaclient.StatusCode;

import com.netflix.mediaclient.android.app.Status;
import app.status.StatusCodes;
import provision.DrmRequestContext;

class ProvisionResponseHandler implements ProvisionCallback {
    static String badRequestMessage;
    static String deniedMessage;
    static String deviceSuffix;
    static String logTag;
    static String noResponseMessage;
    static String renewSuffix;
    static String responseLogPrefix;
    static String unexpectedErrorMessage;
    final DrmRequestContext request;
    final DrmSession session;
    /**
     * Captured at construction so every error message names the endpoint that was called.
     */
    final String url;
    /**
     * true for the first provisioning round started from requestKeys; it decides whether an empty
     * response gets a second round.
     */
    final boolean isRenewal;

    static {
        initStrings(false);
    }

    public ProvisionResponseHandler(DrmSession session, DrmRequestContext request, boolean isRenewal) {
        this.session = session;
        this.request = request;
        this.isRenewal = isRenewal;
        this.url = request.getUrl();
    }

    public static void initStrings(boolean decode) {
        if (decode) {
            initStrings(false);
        }
        renewSuffix = DrmRetryGate.decode("");
        badRequestMessage = DrmRetryGate.decode("");
        noResponseMessage = DrmRetryGate.decode("");
        unexpectedErrorMessage = DrmRetryGate.decode("");
        deviceSuffix = DrmRetryGate.decode("");
        deniedMessage = DrmRetryGate.decode("");
        logTag = DrmRetryGate.decode("");
        responseLogPrefix = DrmRetryGate.decode("");
    }

    @Override
    public void onBadRequest() {
        Status status = StatusCodes.BAD_REQUEST;
        String message = new StringBuilder(badRequestMessage).append(url).toString();
        DrmErrorMapper mapper = session.errorMapper;
        StatusCode statusCode = status.getStatusCode();
        DrmException exception = new DrmException(message);
        ((DrmErrorReporter) mapper).reportError(statusCode, exception);
        session.callback.onError(status);
    }

    @Override
    public void onResponse(byte[] response) {
        Status status;
        if (response != null) {
            if (Log.enabled) {
                // The whole response is logged as text only when logging is enabled.
                Log.debug(logTag, new StringBuilder(responseLogPrefix).append(new String(response)).toString());
            }
            try {
                session.drmHolder.mediaDrm.provideProvisionResponse(response);
                // Passing true means a second not-provisioned failure is reported instead of
                // starting provisioning again.
                session.requestKeys(true);
                return;
            } catch (DeniedByServerException exception) {
                status = StatusCodes.DENIED_BY_SERVER;
                // The message carries the URL and Build.DISPLAY so the report names the device
                // build.
                String message = new StringBuilder(deniedMessage).append(url).append(deviceSuffix).append(Build.DISPLAY).toString();
                DrmErrorMapper mapper = session.errorMapper;
                StatusCode statusCode = status.getStatusCode();
                DrmException drmException = new DrmException(message, exception);
                ((DrmErrorReporter) mapper).reportError(statusCode, drmException);
                session.callback.onError(status);
            } catch (Throwable error) {
                status = StatusCodes.PROVISIONING_FAILED;
                String message = new StringBuilder(unexpectedErrorMessage).append(url).append(deviceSuffix).append(Build.DISPLAY).toString();
                DrmErrorMapper mapper = session.errorMapper;
                StatusCode statusCode = status.getStatusCode();
                DrmException drmException = new DrmException(message, error);
                ((DrmErrorReporter) mapper).reportError(statusCode, drmException);
                DrmSessionCallback callback = session.callback;
                if (callback == null) {
                    return;
                }
                callback.onError(status);
            }
        } else {
            status = StatusCodes.EMPTY_RESPONSE;
            // With the flag true, the empty response is reported and provisioning runs once more
            // with false. For example, requestKeys(false) leads to provision(true); a null body
            // leads to provision(false); a second null body ends in onError(EMPTY_RESPONSE). That
            // is at most two rounds.
            if (isRenewal) {
                String message = new StringBuilder(noResponseMessage).append(url).append(renewSuffix).toString();
                DrmErrorMapper mapper = session.errorMapper;
                StatusCode statusCode = status.getStatusCode();
                DrmException exception = new DrmException(message);
                ((DrmErrorReporter) mapper).reportError(statusCode, exception);
                session.provision(false);
                return;
            }
            String message = new StringBuilder(noResponseMessage).append(url).toString();
            DrmErrorMapper mapper = session.errorMapper;
            StatusCode statusCode = status.getStatusCode();
            DrmException exception = new DrmException(message);
            ((DrmErrorReporter) mapper).reportError(statusCode, exception);
            session.callback.onError(status);
        }
    }
}
