/*
 * Turns the app key from DeviceKeyProvider and the DRM inputs into a persisted device identifier.
 * The constructor creates a TokenDeviceId at once, and resolve() must be called afterwards to
 * derive its final fields. resolve sanitizes the raw id, takes an HMAC of the combined key bytes,
 * and assembles the identifier, model-group text, model tag and type prefix on that shared object.
 * It then writes the identifier and model group to preferences, registers the identifier with the
 * logger and returns the same object. The static strings are filled by initStrings when the class
 * loads.
 */
package device.identity;

import drm.DeviceInputs;

import android.content.Context;

import com.netflix.cl.Logger;
import com.netflix.cl.model.context.Esn;
import com.netflix.mediaclient.Log;
import com.netflix.mediaclient.util.Base64Utils;
import com.netflix.mediaclient.util.ContextPrefs;
import com.netflix.nfgsdk.internal.DeviceKeyProvider;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class DeviceIdManager {

    public final TokenDeviceId deviceId;
    static String hmacErrorLabel;
    static String hmacInputLabel;
    static String idLogLabel;
    static String idPrefix;
    static String versionSuffix;
    static String packageLogTag;
    static String deviceIdPrefKey;
    static String modelGroupPrefKey;
    static String storedLogLabel;
    static String hmacLogLabel;
    static String macSecret;
    static String macCharset;
    static String macAlgorithm;
    static String packageLogFormat;
    public final Context context;
    static String logTag;

    static {
        // Fills every static string once, before any constructor or resolve call reads them.
        initStrings(false);
    }

    public DeviceIdManager(Context context, int idType, DeviceInputs inputs) {
        this.context = context;
        // create reads this.context, so context must be assigned first.
        this.deviceId = create(idType, inputs);
    }

    /**
     * With true, the false pass runs first and the same assignments then run again, so both
     * arguments leave identical values.
     */
    public static void initStrings(boolean additional) {
        if (additional) {
            initStrings(false);
        }
        packageLogTag = TokenDeviceId.decodeString("");
        macAlgorithm = TokenDeviceId.decodeString("");
        packageLogFormat = TokenDeviceId.decodeString("");
        hmacLogLabel = TokenDeviceId.decodeString("");
        logTag = TokenDeviceId.decodeString("");
        modelGroupPrefKey = TokenDeviceId.decodeString("");
        idLogLabel = TokenDeviceId.decodeString("");
        hmacErrorLabel = TokenDeviceId.decodeString("");
        macCharset = TokenDeviceId.decodeString("");
        versionSuffix = TokenDeviceId.decodeString("");
        hmacInputLabel = TokenDeviceId.decodeString("");
        macSecret = TokenDeviceId.decodeString("");
        storedLogLabel = TokenDeviceId.decodeString("");
        idPrefix = TokenDeviceId.decodeString("");
        deviceIdPrefKey = TokenDeviceId.decodeString("");
    }

    public final TokenDeviceId resolve() {
        String hmacResult;
        String sanitizedDeviceId;
        String sanitizedKeyboxData;
        StringBuilder sb;
        String prefix;
        Object[] logArgs;
        // The id was built by the TokenDeviceId constructor from build properties and the system
        // id.
        this.deviceId.encodedEsn = BaseDeviceId.sanitize(this.deviceId.id);
        // Plain reference assignment: both fields point to the same array.
        this.deviceId.concatenatedBytes = this.deviceId.hashedBytes;
        if (Log.enabled) {
            Log.debug(logTag, new StringBuilder(hmacLogLabel).append(Base64Utils.encode(this.deviceId.concatenatedBytes)).toString());
            Log.debug(logTag, hmacInputLabel);
        }
        // HMAC over the combined key bytes; falls back to the plain bytes if the MAC fails
        try {
            // The same algorithm name is used for the Mac and the key spec, and the key is
            // macSecret encoded in macCharset. Any Throwable, such as an unknown algorithm or
            // charset, drops to the catch, which uses Base64 of the unhashed bytes so an
            // identifier is still produced.
            Mac mac = Mac.getInstance(macAlgorithm);
            mac.init(new SecretKeySpec(macSecret.getBytes(macCharset), macAlgorithm));
            hmacResult = Base64Utils.encode(mac.doFinal(this.deviceId.concatenatedBytes));
        } catch (Throwable exception) {
            Object[] args = new Object[1];
            args[0] = exception;
            Log.errorFormatted(logTag, hmacErrorLabel, args);
            hmacResult = Base64Utils.encode(this.deviceId.concatenatedBytes);
        }
        // Base64 can contain lowercase letters, '+' and '/'. Sanitizing upper-cases the letters
        // and maps the symbols to '=', so "ab+/" becomes "AB==".
        sanitizedKeyboxData = BaseDeviceId.sanitize(hmacResult);
        prefix = BaseDeviceId.prefix;
        // The literal '0' always sits between the suffix and the HMAC part.
        sanitizedDeviceId = prefix + this.deviceId.encodedEsn + BaseDeviceId.suffix + '0' + sanitizedKeyboxData;
        this.deviceId.deviceIdentifier = sanitizedDeviceId;
        logArgs = new Object[1];
        logArgs[0] = sanitizedDeviceId;
        Log.debugFormatted(logTag, storedLogLabel, logArgs);
        // The model group carries the sanitized HMAC text as its deviceId value, not the full
        // identifier.
        this.deviceId.modelGroupIdentifier = DeviceIdFormat.format(new IdentityParams(this.deviceId.systemId, sanitizedKeyboxData));
        this.deviceId.manufacturerAndModel = BaseDeviceId.buildModelTag();
        if (Log.enabled) {
            Log.debug(logTag, new StringBuilder(idLogLabel).append(this.deviceId.manufacturerAndModel).append("").toString());
        }
        // Repeats buildId's idPrefix, type suffix and version suffix sequence, preceded by the
        // shared prefix.
        sb = new StringBuilder(prefix);
        sb.append(idPrefix);
        this.deviceId.appendTypeSuffix(sb);
        if (this.deviceId.version == 1) {
            sb.append(versionSuffix);
        }
        this.deviceId.typePrefix = sb.toString();
        String endSuffix = BaseDeviceId.suffix;
        // When the prefix ends with the suffix, the text is kept up to and including the first
        // character of that final occurrence. The bounds check keeps substring within the string.
        if (this.deviceId.typePrefix.endsWith(endSuffix)) {
            int suffixIdx = this.deviceId.typePrefix.lastIndexOf(endSuffix) + 1;
            if (suffixIdx > 0 && suffixIdx <= this.deviceId.typePrefix.length()) {
                this.deviceId.typePrefix = this.deviceId.typePrefix.substring(0, suffixIdx);
            }
        }
        // The old stored value is read before the put below replaces it, and is kept in storedId.
        this.deviceId.storedId = ContextPrefs.getString(this.context, deviceIdPrefKey, null);
        ContextPrefs.putString(this.context, deviceIdPrefKey, this.deviceId.deviceIdentifier);
        // Attaches the new identifier to the logger as context, so later log events carry it.
        Logger.INSTANCE.addContext(new Esn(this.deviceId.deviceIdentifier));
        ContextPrefs.getString(this.context, modelGroupPrefKey, null);
        ContextPrefs.putString(this.context, modelGroupPrefKey, this.deviceId.modelGroupIdentifier);
        logArgs = new Object[2];
        logArgs[0] = this.context.getPackageName();
        logArgs[1] = this.deviceId.deviceIdentifier;
        Log.debugFormatted(packageLogTag, packageLogFormat, logArgs);
        return this.deviceId;
    }

    /**
     * The key string is turned into bytes with the platform default charset; these bytes are
     * appended after the DRM device key.
     */
    public final TokenDeviceId create(int idType, DeviceInputs inputs) {
        String tokenKey = DeviceKeyProvider.getInstance(this.context.getApplicationContext()).getKey();
        byte[] keyBytes = tokenKey.getBytes();
        return new TokenDeviceId(keyBytes, idType, inputs);
    }

}
