/*
 * Builds the MSL endpoint URL by joining a fixed prefix, a host and a fixed path suffix. The host
 * comes from a stored preference override when one is set; otherwise it is chosen by the resolved
 * environment's ordinal. A malformed result is turned into an unchecked exception, so buildUrl
 * never returns null.
 */
package app.drm.msl;

import app.msl.ClientBuilder;

import config.MslClientSettings;
import config.MslConfig;
import app.drm.widevine.MslEnvironment;

import com.netflix.mediaclient.Log;
import com.netflix.mediaclient.util.ContextPrefs;
import com.netflix.mediaclient.util.StringUtils;

import java.net.MalformedURLException;
import java.net.URL;

public final class MslEndpointUrlBuilder {

    static String logTag;
    static String primaryHost;
    static String localHost;
    static String malformedUrlMsg;
    static String pathSuffix;
    static String hostOverrideKey;
    static String stagingHost;
    static String alternateHost;
    static String urlPrefix;
    static String overrideLogPrefix;

    /**
     * buildUrl casts this to MslClientSettings, so any other MslConfig implementation fails there
     * with a ClassCastException.
     */
    public final MslConfig settings;

    static {
        initStrings(false);
    }

    public MslEndpointUrlBuilder(MslConfig settings) {
        this.settings = settings;
    }

    public static void initStrings(boolean z) {
        if (z) {
            initStrings(false);
        }
        urlPrefix = ClientBuilder.decrypt("");
        stagingHost = ClientBuilder.decrypt("");
        pathSuffix = ClientBuilder.decrypt("");
        hostOverrideKey = ClientBuilder.decrypt("");
        primaryHost = ClientBuilder.decrypt("");
        localHost = ClientBuilder.decrypt("");
        alternateHost = ClientBuilder.decrypt("");
        malformedUrlMsg = ClientBuilder.decrypt("");
        overrideLogPrefix = ClientBuilder.decrypt("");
        logTag = ClientBuilder.decrypt("");
    }

    public final URL buildUrl() {
        MslEnvironment mslEnvironment = ((MslClientSettings) this.settings).environment;
        // a stored host override takes precedence over the environment's host
        String host = ContextPrefs.getString(mslEnvironment.context, hostOverrideKey, "");
        if (!StringUtils.isEmpty(host)) {
            if (Log.enabled) {
                Log.debug(logTag, new StringBuilder(overrideLogPrefix).append(host).toString());
            }
        } else {
            // The ordinal maps 1 to the alternate host, 2 to the staging host and 3 to the local
            // host. Ordinal 0 and any other value fall back to the primary host; for example,
            // ordinal 2 yields stagingHost.
            switch (MslEnvironment.resolve(mslEnvironment.context).ordinal()) {
                case 1:
                    host = alternateHost;
                    break;
                case 2:
                    host = stagingHost;
                    break;
                case 3:
                    host = localHost;
                    break;
                case 0:
                default:
                    host = primaryHost;
                    break;
            }
        }
        // No separators are inserted, so the prefix and suffix must already carry the scheme and
        // any slashes.
        StringBuilder url = new StringBuilder(urlPrefix).append(host).append(pathSuffix);
        try {
            return new URL(url.toString());
        } catch (MalformedURLException e2) {
            // The checked MalformedURLException is wrapped so callers do not have to declare it,
            // and the original stays attached as the cause.
            throw new IllegalStateException(malformedUrlMsg, e2);
        }
    }
}
