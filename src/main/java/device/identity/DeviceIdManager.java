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
    static String idPrefix2;
    static String versionSuffix2;
    static String logTag2;
    static String prefKey;
    static String prefKey2;
    static String storedLogLabel;
    static String hmacLogLabel;
    static String macSecret;
    static String macCharset;
    static String macAlgorithm;
    static String packageLogFormat;
    public final Context context;
    static String logTag3;

    static {
        initStrings(false);
    }

    public DeviceIdManager(Context context, int idType, DeviceInputs inputs) {
        this.context = context;
        this.deviceId = create(idType, inputs);
    }

    public static void initStrings(boolean additional) {
        if (additional) {
            initStrings(false);
        }
        logTag2 = TokenDeviceId.decodeString("");
        macAlgorithm = TokenDeviceId.decodeString("");
        packageLogFormat = TokenDeviceId.decodeString("");
        hmacLogLabel = TokenDeviceId.decodeString("");
        logTag3 = TokenDeviceId.decodeString("");
        prefKey2 = TokenDeviceId.decodeString("");
        idLogLabel = TokenDeviceId.decodeString("");
        hmacErrorLabel = TokenDeviceId.decodeString("");
        macCharset = TokenDeviceId.decodeString("");
        versionSuffix2 = TokenDeviceId.decodeString("");
        hmacInputLabel = TokenDeviceId.decodeString("");
        macSecret = TokenDeviceId.decodeString("");
        storedLogLabel = TokenDeviceId.decodeString("");
        idPrefix2 = TokenDeviceId.decodeString("");
        prefKey = TokenDeviceId.decodeString("");
    }

    public final TokenDeviceId resolve() {
        String hmacResult;
        String sanitizedDeviceId;
        String sanitizedKeyboxData;
        StringBuilder sb;
        String storedId;
        Object[] logArgs;
        this.deviceId.encoded_esn = BaseDeviceId.sanitize(this.deviceId.id);
        this.deviceId.concatenatedBytes = this.deviceId.hashedBytes;
        if (Log.enabled) {
            Log.debug(logTag3, new StringBuilder(hmacLogLabel).append(Base64Utils.encode(this.deviceId.concatenatedBytes)).toString());
            Log.debug(logTag3, hmacInputLabel);
        }
        // HMAC over the combined key bytes; falls back to the plain bytes if the MAC fails
        try {
            Mac mac = Mac.getInstance(macAlgorithm);
            mac.init(new SecretKeySpec(macSecret.getBytes(macCharset), macAlgorithm));
            hmacResult = Base64Utils.encode(mac.doFinal(this.deviceId.concatenatedBytes));
        } catch (Throwable exception) {
            Object[] args = new Object[1];
            args[0] = exception;
            Log.errorFormatted(logTag3, hmacErrorLabel, args);
            hmacResult = Base64Utils.encode(this.deviceId.concatenatedBytes);
        }
        sanitizedKeyboxData = BaseDeviceId.sanitize(hmacResult);
        storedId = BaseDeviceId.prefix;
        sanitizedDeviceId = storedId + this.deviceId.encoded_esn + BaseDeviceId.suffix + '0' + sanitizedKeyboxData;
        this.deviceId.deviceIdentifier = sanitizedDeviceId;
        logArgs = new Object[1];
        logArgs[0] = sanitizedDeviceId;
        Log.debugFormatted(logTag3, storedLogLabel, logArgs);
        this.deviceId.modelGroupIdentifier = DeviceIdFormat.format(new IdentityParams(this.deviceId.appSuffix, sanitizedKeyboxData));
        this.deviceId.manufacturerAndModel = BaseDeviceId.buildModelTag();
        if (Log.enabled) {
            Log.debug(logTag3, new StringBuilder(idLogLabel).append(this.deviceId.manufacturerAndModel).append("").toString());
        }
        sb = new StringBuilder(storedId);
        sb.append(idPrefix2);
        this.deviceId.appendTypeSuffix(sb);
        if (this.deviceId.version == 1) {
            sb.append(versionSuffix2);
        }
        this.deviceId.typePrefix = sb.toString();
        String endSuffix = BaseDeviceId.suffix;
        if (this.deviceId.typePrefix.endsWith(endSuffix)) {
            int suffixIdx = this.deviceId.typePrefix.lastIndexOf(endSuffix) + 1;
            if (suffixIdx > 0 && suffixIdx <= this.deviceId.typePrefix.length()) {
                this.deviceId.typePrefix = this.deviceId.typePrefix.substring(0, suffixIdx);
            }
        }
        this.deviceId.storedId = ContextPrefs.getString(this.context, prefKey, null);
        ContextPrefs.putString(this.context, prefKey, this.deviceId.deviceIdentifier);
        Logger.INSTANCE.addContext(new Esn(this.deviceId.deviceIdentifier));
        ContextPrefs.getString(this.context, prefKey2, null);
        ContextPrefs.putString(this.context, prefKey2, this.deviceId.modelGroupIdentifier);
        logArgs = new Object[2];
        logArgs[0] = this.context.getPackageName();
        logArgs[1] = this.deviceId.deviceIdentifier;
        Log.debugFormatted(logTag2, packageLogFormat, logArgs);
        return this.deviceId;
    }

    public final TokenDeviceId create(int idType, DeviceInputs inputs) {
        String tokenKey = DeviceKeyProvider.getInstance(this.context.getApplicationContext()).getKey();
        byte[] keyBytes = tokenKey.getBytes();
        return new TokenDeviceId(keyBytes, idType, inputs);
    }

}
