package drm;

import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;

import app.crypto.CryptoContextHolder;
import app.crypto.CdmSession;
import app.crypto.TokenId;
import app.drm.widevine.WidevineSetup;

import cipher.CipherHandler;

import com.netflix.mediaclient.Log;
import com.netflix.mediaclient.util.DrmConstants;
import com.netflix.msl.client.error.RestoreKeyFailedException;

import data.MslDataBuffer;
import media.MediaDrmHolder;
import tracking.ForegroundTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A Widevine session of the app: the device's MediaDrm, the callback told how the provisioning check
 * ended, and the CDM sessions opened for message-security crypto. When the app has been in the
 * background for a while (renewal timeout) or leaves it, those sessions are closed.
 */
public abstract class BaseDrmSession extends DrmInitDataHolder {
    public static final String logTag = "BaseDrmSession";
    public static final byte[] emptyResult = new byte[0];

    public final WidevineSetup setup;
    public final MediaDrmHolder drmHolder;
    public final DrmErrorMapper errorMapper;
    public final DrmSessionCallback callback;
    public final ForegroundTracker tracker;
    public final RenewalScheduler renewal;
    /** The DRM type served (1: Widevine). */
    public final int drmType = 1;
    private final List<CdmSession> openSessions = new ArrayList<>();

    public BaseDrmSession(WidevineSetup setup, DrmSessionCallback callback, DrmErrorMapper errorMapper, ForegroundTracker tracker)
        throws UnsupportedSchemeException {
        this.setup = setup;
        this.callback = callback;
        this.errorMapper = errorMapper;
        this.tracker = tracker;
        this.drmHolder = new MediaDrmHolder(new MediaDrm(DrmConstants.schemeUuid));
        this.renewal = new RenewalScheduler(tracker);
    }

    /** A CDM state error may pass; the call is worth one more try. */
    public boolean isRecoverable(Throwable error) {
        return error instanceof MediaDrm.MediaDrmStateException;
    }

    public boolean canRetry(Throwable error) {
        return isRecoverable(error);
    }

    /** Reports an error of a retried call; the call has failed. */
    public boolean handleError(Throwable error) {
        Log.logThrowable(logTag, error, "DRM crypto failed");
        return false;
    }

    public CryptoContextHolder getCryptoContextHolder() {
        return new CryptoContextHolder(this);
    }

    /** Opens a CDM session holding the offline keys that the token names. */
    public CdmSession restoreKey(TokenId tokenId) throws RestoreKeyFailedException {
        byte[] sessionId = null;
        try {
            sessionId = drmHolder.mediaDrm.openSession();
            drmHolder.mediaDrm.restoreKeys(sessionId, tokenId.keyBytes);
            return track(new CdmSession(sessionId, null));
        } catch (Throwable error) {
            if (sessionId != null) drmHolder.closeSession(sessionId);
            throw new RestoreKeyFailedException(error);
        }
    }

    /** Opens a CDM session and makes a key request for the data. */
    public CdmSession createSession(MslDataBuffer buffer, byte[] keyIdBytes) {
        byte[] sessionId = null;
        try {
            sessionId = drmHolder.mediaDrm.openSession();
            byte[] request = drmHolder.getKeyRequest(sessionId, buffer.data, new HashMap<String, String>()).data;
            return track(new CdmSession(sessionId, request));
        } catch (Throwable error) {
            if (sessionId != null) drmHolder.closeSession(sessionId);
            handleError(error);
            return null;
        }
    }

    public CipherHandler findCipher(CdmSession session) {
        if (session == null) return null;
        if (!(session.cipher instanceof CipherHandler)) {
            session.cipher = new CipherHandler(drmHolder.mediaDrm.getCryptoSession(session.sessionId, "AES/CBC/NoPadding", "HmacSHA256"));
        }
        return (CipherHandler) session.cipher;
    }

    public byte[] encrypt(CdmSession session, TokenId tokenId, byte[] data, byte[] iv) {
        return findCipher(session).encrypt(tokenId.keyBytes, data, iv);
    }

    public byte[] sign(CdmSession session, TokenId tokenId, byte[] data, byte[] iv) {
        return findCipher(session).sign(tokenId.keyBytes, data);
    }

    /** The app left the foreground: the crypto sessions are closed. */
    public void handleSessionClosed() throws RestoreKeyFailedException {
        closeAll();
    }

    /** The app stayed in the background past the renewal interval: the crypto sessions are closed. */
    public void handleRenewalTimeout() {
        closeAll();
    }

    private synchronized CdmSession track(CdmSession session) {
        openSessions.add(session);
        return session;
    }

    private synchronized void closeAll() {
        for (CdmSession session : openSessions) {
            try {
                drmHolder.closeSession(session.sessionId);
            } catch (Throwable error) {
                handleError(error);
            }
        }
        openSessions.clear();
    }
}
