/*
 * Keeps a map of MSL crypto sessions keyed by string, seeded in the constructor with a session
 * over the default DRM provisioning instance under defaultKey. getOrCreateSession accepts only a
 * type string whose trimmed form equals defaultKey, mapping it to type id 1. It returns the cached
 * session or creates one through the checked provisioning lookup, and it is synchronized so
 * concurrent callers share the map one at a time. reportException wraps a message and optional
 * parameters into a Throwable and sends it to both the crash reporter and the uncaught exception
 * reporter.
 */
package app.drm.msl;

import app.msl.ClientBuilder;

import app.crashreporting.CrashReporterProvider;
import app.crashreporting.ExceptionReporter;
import config.MslConfig;
import keys.MslSessionProvider;
import app.events.upload.UncaughtExceptionReporter;

import android.content.Context;

import com.netflix.mediaclient.Log;
import com.netflix.mediaclient.service.user.UserAgent;
import com.netflix.mediaclient.util.StringUtils;

import drm.DrmProvisioner;
import store.MslStore;
import tracking.ForegroundTracker;
import drm.DrmErrorMapper;
import drm.DrmProvisioning;

import java.util.HashMap;
import java.util.Map;

public final class MslSessionManager implements MslSessionProvider {

    static String logTag;
    static String exceptionMsgPrefix;
    static String sessionLogPrefix;
    static String noSessionMsg;
    static String creatingSessionMsg;
    static String createdSessionMsg;
    static String reusingSessionMsg;
    static String defaultKey;
    static String invalidKeySuffix;

    /**
     * Raw map from key string to MslCryptoSession. After construction it is read and written only
     * inside the synchronized getOrCreateSession.
     */
    public final HashMap sessions = new HashMap();
    public final MslCryptoSession defaultSession;
    public final MslStore store;
    public final ForegroundTracker foregroundTracker;
    public final UserAgent userAgent;
    public final DrmErrorMapper errorMapper;
    public final MslEndpointUrlBuilder urlBuilder;
    public final Context context;

    static {
        initStrings(false);
    }

    public static void initStrings(boolean z) {
        if (z) {
            initStrings(false);
        }
        logTag = ClientBuilder.decrypt("");
        exceptionMsgPrefix = ClientBuilder.decrypt("");
        sessionLogPrefix = ClientBuilder.decrypt("");
        noSessionMsg = ClientBuilder.decrypt("");
        creatingSessionMsg = ClientBuilder.decrypt("");
        createdSessionMsg = ClientBuilder.decrypt("");
        reusingSessionMsg = ClientBuilder.decrypt("");
        defaultKey = ClientBuilder.decrypt("");
        invalidKeySuffix = ClientBuilder.decrypt("");
    }

    public final MslCryptoSession getDefaultSession() {
        return this.defaultSession;
    }

    public MslSessionManager(Context context, UserAgent userAgent, MslConfig mslConfig, DrmErrorMapper errorMapper, ForegroundTracker foregroundTracker) {
        this.userAgent = userAgent;
        this.context = context;
        this.errorMapper = errorMapper;
        this.foregroundTracker = foregroundTracker;
        this.store = new MslStore(context);
        // The default session is created eagerly. getDefaultIdentity runs the DRM label lookup for
        // it, but the returned string is not kept.
        this.defaultSession = new MslCryptoSession(DrmProvisioning.getInstance());
        this.defaultSession.getDefaultIdentity();
        this.sessions.put(defaultKey, this.defaultSession);
        this.urlBuilder = new MslEndpointUrlBuilder(mslConfig);
    }

    /**
     * Null, empty, or any string whose trimmed form differs from defaultKey is logged as an error
     * and yields null. For example, a type string with surrounding spaces around defaultKey trims
     * to a match and gets type id 1.
     */
    public final synchronized MslCryptoSession getOrCreateSession(String drmType) {
        // only the default DRM type is supported; it is identified by 1
        int typeId;
        if (!StringUtils.isEmpty(drmType)) {
            String trim = drmType.trim();
            if (defaultKey.equals(trim)) {
                typeId = 1;
            } else {
                typeId = 0;
            }
        } else {
            typeId = 0;
        }
        if (typeId == 0) {
            Log.error(logTag, new StringBuilder(sessionLogPrefix).append(drmType).append(invalidKeySuffix).toString());
            return null;
        }
        MslCryptoSession mslCryptoSession = (MslCryptoSession) this.sessions.get(drmType);
        if (mslCryptoSession == null) {
            Log.debug(logTag, new StringBuilder(sessionLogPrefix).append(drmType).append(creatingSessionMsg).toString());
            // When the checked lookup returns null, an error is logged and null is returned with
            // nothing cached, so the next call tries the lookup again.
            DrmProvisioner scope = DrmProvisioning.getInstanceChecked(typeId);
            if (scope != null) {
                Log.debug(logTag, new StringBuilder(sessionLogPrefix).append(drmType).append(createdSessionMsg).toString());
                mslCryptoSession = new MslCryptoSession(scope);
                mslCryptoSession.getDefaultIdentity();
                this.sessions.put(defaultKey, mslCryptoSession);
            } else {
                Log.error(logTag, new StringBuilder(sessionLogPrefix).append(drmType).append(noSessionMsg).toString());
            }
        } else {
            Log.debug(logTag, new StringBuilder(sessionLogPrefix).append(drmType).append(reusingSessionMsg).toString());
        }
        return mslCryptoSession;
    }

    /**
     * The message is msg, then exceptionMsgPrefix, then the map's string form when params is
     * non-null. The wrapped Throwable keeps e as its cause. The provider instance is cast to
     * ExceptionReporter, so it must implement that type.
     */
    public final void reportException(String msg, Throwable e, Map params) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(msg);
        stringBuilder.append(exceptionMsgPrefix);
        if (params != null) {
            stringBuilder.append(params);
        }
        Throwable sessionException = new Throwable(stringBuilder.toString(), e);
        ExceptionReporter reporter = (ExceptionReporter) CrashReporterProvider.getInstance();
        reporter.logHandledException(sessionException);
        UncaughtExceptionReporter.reportException(sessionException);
    }
}
