package app.drm.msl;

import app.msl.ClientBuilder;

import drm.DrmProvisioner;
import drm.BaseDrmSession;
import drm.DrmInitDataHolder;
import drm.DrmSession;
import drm.DrmStrings;

import app.crypto.EncryptedEnvelope;
import app.crypto.TokenId;
import cipher.CipherHandler;
import data.MslDataBuffer;

import com.netflix.mediaclient.Log;
import com.netflix.msl.client.error.RestoreKeyFailedException;

public final class MslCryptoSession {

    static String signLogMsg;
    static String verifyResultLogPrefix;
    static String defaultIdentity;
    static String decryptNoCipherMsg;
    static String decryptNoSessionMsg;
    static String verifyNoCipherMsg;
    static String verifyNoSessionMsg;

    public final DrmInitDataHolder context;

    static {
        initStrings(false);
    }

    public MslCryptoSession(DrmProvisioner context) {
        this.context = context;
    }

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

    public final EncryptedEnvelope processKeyRequest(TokenId tokenId) throws RestoreKeyFailedException {
        return ((BaseDrmSession) this.context).restoreKey(tokenId);
    }

    public final EncryptedEnvelope createMessageData(MslDataBuffer mslDataBuffer, byte[] keyIdBytes, TokenId tokenId, TokenId tokenId2) {
        return ((BaseDrmSession) this.context).createEnvelope(mslDataBuffer, keyIdBytes);
    }

    public final String getDefaultIdentity() {
        DrmStrings.getLabel(((DrmSession) this.context).drmType);
        return defaultIdentity;
    }

    public final byte[] decrypt(EncryptedEnvelope envelope, TokenId tokenId, byte[] data) {
        byte[] decrypted = null;
        BaseDrmSession drmSearch = (BaseDrmSession) this.context;
        try {
            CipherHandler sessionByType = drmSearch.findCipher(envelope);
            if (sessionByType == null) {
                Log.warn(BaseDrmSession.logTag, decryptNoSessionMsg);
            } else if (tokenId != null) {
                decrypted = sessionByType.decrypt(tokenId.keyBytes, data);
            } else {
                Log.warn(BaseDrmSession.logTag, decryptNoCipherMsg);
            }
        } catch (Throwable e) {
            // a recoverable failure drops the cached state and retries once
            if (drmSearch.canRetry(e)) {
                envelope.signature = null;
                try {
                    CipherHandler sessionByType = drmSearch.findCipher(envelope);
                    if (sessionByType == null) {
                        Log.warn(BaseDrmSession.logTag, decryptNoSessionMsg);
                    } else if (tokenId != null) {
                        decrypted = sessionByType.decrypt(tokenId.keyBytes, data);
                    } else {
                        Log.warn(BaseDrmSession.logTag, decryptNoCipherMsg);
                    }
                } catch (Throwable e2) {
                    if (!drmSearch.handleError(e2)) {
                        throw e2;
                    }
                }
            } else {
                throw e;
            }
        }
        return decrypted != null ? decrypted : BaseDrmSession.emptyResult;
    }

    public final byte[] encrypt(EncryptedEnvelope envelope, TokenId tokenId, byte[] data, byte[] ivBytes) {
        BaseDrmSession drmSearch = (BaseDrmSession) this.context;
        byte[] encrypted = null;
        try {
            encrypted = drmSearch.encrypt(envelope, tokenId, data, ivBytes);
        } catch (Throwable e) {
            if (drmSearch.canRetry(e)) {
                envelope.signature = null;
                try {
                    encrypted = drmSearch.encrypt(envelope, tokenId, data, ivBytes);
                } catch (Throwable e2) {
                    if (!drmSearch.handleError(e2)) {
                        throw e2;
                    }
                }
            } else {
                throw e;
            }
        }
        return encrypted != null ? encrypted : BaseDrmSession.emptyResult;
    }

    public final byte[] sign(EncryptedEnvelope envelope, TokenId tokenId, byte[] data, byte[] ivBytes) {
        BaseDrmSession drmSearch = (BaseDrmSession) this.context;
        byte[] signature = null;
        Log.debug(BaseDrmSession.logTag, signLogMsg);
        try {
            signature = drmSearch.sign(envelope, tokenId, data, ivBytes);
        } catch (Throwable e) {
            if (drmSearch.canRetry(e)) {
                envelope.signature = null;
                try {
                    signature = drmSearch.sign(envelope, tokenId, data, ivBytes);
                } catch (Throwable e2) {
                    if (!drmSearch.handleError(e2)) {
                        throw e2;
                    }
                }
            } else {
                throw e;
            }
        }
        return signature != null ? signature : BaseDrmSession.emptyResult;
    }

    public final boolean verify(EncryptedEnvelope envelope, TokenId key, byte[] signature, byte[] data) {
        boolean result = false;
        BaseDrmSession drmSearch = (BaseDrmSession) this.context;
        try {
            CipherHandler sessionByType = drmSearch.findCipher(envelope);
            if (sessionByType == null) {
                Log.warn(BaseDrmSession.logTag, verifyNoSessionMsg);
            } else if (key != null) {
                result = sessionByType.verify(key.keyBytes, signature, data);
            } else {
                Log.warn(BaseDrmSession.logTag, verifyNoCipherMsg);
            }
        } catch (Throwable e) {
            if (!drmSearch.canRetry(e)) {
                return result;
            }
            envelope.signature = null;
            try {
                CipherHandler sessionByType = drmSearch.findCipher(envelope);
                if (sessionByType == null) {
                    Log.warn(BaseDrmSession.logTag, verifyNoSessionMsg);
                } else if (key != null) {
                    result = sessionByType.verify(key.keyBytes, signature, data);
                } else {
                    Log.warn(BaseDrmSession.logTag, verifyNoCipherMsg);
                }
            } catch (Throwable e2) {
                if (!drmSearch.handleError(e2)) {
                    return result;
                }
            }
        }
        if (Log.enabled) {
            Log.debug(BaseDrmSession.logTag, verifyResultLogPrefix + result);
        }
        return result;
    }

}
