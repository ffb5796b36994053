/*
 * Wraps a DRM session and exposes key restore, session creation, decryption, encryption, signing
 * and verification over CDM sessions, delegating each call to the wrapped session. Every crypto
 * operation makes one attempt, and if the wrapped session says the failure can be retried, it
 * clears the session's cipher and tries exactly once more. A failure on that retry goes to
 * handleError. Decrypt, encrypt and sign rethrow it unless it is handled, while verify returns
 * false instead. A null byte result is replaced by the shared emptyResult. The static initializer
 * fills the log strings before any instance method can use them.
 */
package app.drm.msl;

import app.msl.ClientBuilder;

import drm.DrmProvisioner;
import drm.BaseDrmSession;
import drm.DrmStrings;

import app.crypto.CdmSession;
import app.crypto.TokenId;
import cipher.CipherHandler;
import data.MslDataBuffer;

import com.netflix.mediaclient.Log;
import com.netflix.msl.client.error.RestoreKeyFailedException;

public final class MslCryptoSession {

    /**
     * Message and label strings, decoded once by initStrings and shared by every instance.
     */
    static String signLogMsg;
    static String verifyResultLogPrefix;
    static String defaultIdentity;
    static String decryptNoCipherMsg;
    static String decryptNoSessionMsg;
    static String verifyNoCipherMsg;
    static String verifyNoSessionMsg;

    /**
     * Every operation delegates to this session. The constructor takes a DrmProvisioner and stores
     * it as this base type.
     */
    public final BaseDrmSession context;

    static {
        initStrings(false);
    }

    public MslCryptoSession(DrmProvisioner context) {
        this.context = context;
    }

    /**
     * Passing true only runs the same assignments twice through a nested call with false, so both
     * arguments leave the fields with the same values.
     */
    public static void initStrings(boolean z) {
        if (z) {
            initStrings(false);
        }
        defaultIdentity = ClientBuilder.decrypt("");
        decryptNoCipherMsg = ClientBuilder.decrypt("");
        decryptNoSessionMsg = ClientBuilder.decrypt("");
        verifyNoCipherMsg = ClientBuilder.decrypt("");
        signLogMsg = ClientBuilder.decrypt("");
        verifyResultLogPrefix = ClientBuilder.decrypt("");
        verifyNoSessionMsg = ClientBuilder.decrypt("");
    }

    /**
     * A restore failure propagates to the caller as RestoreKeyFailedException.
     */
    public final CdmSession processKeyRequest(TokenId tokenId) throws RestoreKeyFailedException {
        return this.context.restoreKey(tokenId);
    }

    /**
     * The new CDM session is built by the wrapped session from the buffer and the key id bytes.
     */
    public final CdmSession createMessageData(MslDataBuffer mslDataBuffer, byte[] keyIdBytes, TokenId tokenId, TokenId tokenId2) {
        return this.context.createSession(mslDataBuffer, keyIdBytes);
    }

    /**
     * Runs the label lookup for this session's DRM type, then returns the class-wide identity
     * string, which is the same for every instance.
     */
    public final String getDefaultIdentity() {
        DrmStrings.getLabel(this.context.drmType);
        return defaultIdentity;
    }

    /**
     * Looks up the cipher for the CDM session and decrypts with the token's key bytes. A missing
     * cipher or a null token only logs a warning and leaves the result null, so the caller gets
     * emptyResult.
     */
    public final byte[] decrypt(CdmSession session, TokenId tokenId, byte[] data) {
        byte[] decrypted = null;
        BaseDrmSession drmSession = this.context;
        try {
            CipherHandler cipher = drmSession.findCipher(session);
            if (cipher == null) {
                Log.warn(BaseDrmSession.logTag, decryptNoSessionMsg);
            } else if (tokenId != null) {
                decrypted = cipher.decrypt(tokenId.keyBytes, data);
            } else {
                Log.warn(BaseDrmSession.logTag, decryptNoCipherMsg);
            }
        } catch (Throwable e) {
            // a recoverable failure drops the cached state and retries once
            if (drmSession.canRetry(e)) {
                session.cipher = null;
                try {
                    CipherHandler cipher = drmSession.findCipher(session);
                    if (cipher == null) {
                        Log.warn(BaseDrmSession.logTag, decryptNoSessionMsg);
                    } else if (tokenId != null) {
                        decrypted = cipher.decrypt(tokenId.keyBytes, data);
                    } else {
                        Log.warn(BaseDrmSession.logTag, decryptNoCipherMsg);
                    }
                } catch (Throwable e2) {
                    // A second failure that handleError reports as handled falls through to the
                    // empty result. For example, if the first attempt throws a retryable error and
                    // the retried lookup finds no cipher, a warning is logged and emptyResult is
                    // returned.
                    if (!drmSession.handleError(e2)) {
                        throw e2;
                    }
                }
            } else {
                // Failures that cannot be retried propagate at once, without touching the cached
                // cipher.
                throw e;
            }
        }
        // Callers never receive null here; every failed or skipped path yields emptyResult.
        return decrypted != null ? decrypted : BaseDrmSession.emptyResult;
    }

    /**
     * The cipher lookup happens inside the wrapped session's encrypt, so there are no per-case
     * warnings here, only the same retry-once-then-handleError pattern.
     */
    public final byte[] encrypt(CdmSession session, TokenId tokenId, byte[] data, byte[] ivBytes) {
        BaseDrmSession drmSession = this.context;
        byte[] encrypted = null;
        try {
            encrypted = drmSession.encrypt(session, tokenId, data, ivBytes);
        } catch (Throwable e) {
            if (drmSession.canRetry(e)) {
                session.cipher = null;
                try {
                    encrypted = drmSession.encrypt(session, tokenId, data, ivBytes);
                } catch (Throwable e2) {
                    if (!drmSession.handleError(e2)) {
                        throw e2;
                    }
                }
            } else {
                throw e;
            }
        }
        return encrypted != null ? encrypted : BaseDrmSession.emptyResult;
    }

    /**
     * Uses the same single-retry pattern as encrypt and logs a debug message before the first
     * attempt.
     */
    public final byte[] sign(CdmSession session, TokenId tokenId, byte[] data, byte[] ivBytes) {
        BaseDrmSession drmSession = this.context;
        byte[] signature = null;
        Log.debug(BaseDrmSession.logTag, signLogMsg);
        try {
            signature = drmSession.sign(session, tokenId, data, ivBytes);
        } catch (Throwable e) {
            if (drmSession.canRetry(e)) {
                session.cipher = null;
                try {
                    signature = drmSession.sign(session, tokenId, data, ivBytes);
                } catch (Throwable e2) {
                    if (!drmSession.handleError(e2)) {
                        throw e2;
                    }
                }
            } else {
                throw e;
            }
        }
        return signature != null ? signature : BaseDrmSession.emptyResult;
    }

    /**
     * Unlike the byte-returning methods, verify never rethrows. A non-retryable error or an
     * unhandled retry error returns the result so far, which is false unless the failed attempt
     * had already set it.
     */
    public final boolean verify(CdmSession session, TokenId key, byte[] signature, byte[] data) {
        boolean result = false;
        BaseDrmSession drmSession = this.context;
        try {
            CipherHandler cipher = drmSession.findCipher(session);
            if (cipher == null) {
                Log.warn(BaseDrmSession.logTag, verifyNoSessionMsg);
            } else if (key != null) {
                result = cipher.verify(key.keyBytes, signature, data);
            } else {
                Log.warn(BaseDrmSession.logTag, verifyNoCipherMsg);
            }
        } catch (Throwable e) {
            // An early return here also skips the result log below.
            if (!drmSession.canRetry(e)) {
                return result;
            }
            session.cipher = null;
            try {
                CipherHandler cipher = drmSession.findCipher(session);
                if (cipher == null) {
                    Log.warn(BaseDrmSession.logTag, verifyNoSessionMsg);
                } else if (key != null) {
                    result = cipher.verify(key.keyBytes, signature, data);
                } else {
                    Log.warn(BaseDrmSession.logTag, verifyNoCipherMsg);
                }
            } catch (Throwable e2) {
                if (!drmSession.handleError(e2)) {
                    return result;
                }
            }
        }
        // Reached only after the first attempt completes or after a retry that finished or was
        // handled.
        if (Log.enabled) {
            Log.debug(BaseDrmSession.logTag, verifyResultLogPrefix + result);
        }
        return result;
    }

}
