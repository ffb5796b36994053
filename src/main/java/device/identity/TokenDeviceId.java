/*
 * Concrete identifier derived from DRM inputs and build properties. The constructor fixes version
 * 1, keeps the system id, joins the DRM device key with the app key bytes and builds the id
 * string. buildId chains idPrefix, a type suffix, a version suffix, a five-character manufacturer
 * part, a trimmed model and the system id. decodeString produces the runtime text of every static
 * label and constant, and initStrings assigns them all at class load. DeviceIdManager.resolve
 * later reads hashedBytes, id, systemId and version and calls appendTypeSuffix.
 */
package device.identity;

import drm.DeviceInputs;

import android.os.Build;

import com.netflix.mediaclient.Log;
import com.netflix.mediaclient.util.Base64Utils;

public final class TokenDeviceId extends BaseDeviceId {

    /**
     * Filled on the first decodeString call and reused by every later call.
     */
    public static char[] xorKeyTable;
    public final String id;
    static String idPrefix;
    static String versionSuffix;
    static String concatLogLabel;
    static String secondLogLabel;
    static String modelTruncLogLabel;
    static String manufacturerTrimLogLabel;
    static String manufacturerLogLabel;
    static String modelLogLabel;
    static String combinedLogLabel;
    static String logTag;
    static String invalidCharPattern;
    static String copyLogLabel;
    static String suffixType2;
    static String suffixType3;
    static String suffixType6;
    static String suffixType7;
    static String suffixType8;
    static String nullKeyMessage;
    static String nullArrayLogLabel;
    static String paddingText;
    public final String systemId;
    /**
     * Device key followed by app key bytes; resolve uses this array as the HMAC input.
     */
    public final byte[] hashedBytes;
    public final int idType;
    public final int version;

    static {
        initStrings(false);
    }

    public TokenDeviceId(byte[] keyHash, int idType, DeviceInputs inputs) {
        this.version = 1;
        this.systemId = inputs.systemId;
        this.idType = idType;
        // The DRM device key goes first. A null device key throws, and a null app key leaves the
        // device key alone.
        this.hashedBytes = concatBytes(inputs.deviceKey, keyHash);
        // buildId reads version, idType and systemId, so those must be assigned before this call.
        this.id = buildId();
    }

    /**
     * For 16 and 32 byte inputs the result is 48 bytes, with the first array at 0 to 15 and the
     * second at 16 to 47. When second is null, the first array itself is returned, not a copy.
     */
    public static byte[] concatBytes(byte[] first, byte[] second) {
        if (first == null) {
            throw new IllegalStateException(nullKeyMessage);
        }
        if (second == null) {
            if (Log.enabled) {
                Object[] logArgs = new Object[2];
                logArgs[0] = first.length;
                logArgs[1] = Base64Utils.encode(first);
                Log.debugFormatted(logTag, nullArrayLogLabel, logArgs);
            }
            return first;
        }
        Object[] logArgs = new Object[2];
        logArgs[0] = first.length;
        logArgs[1] = Base64Utils.encode(first);
        Log.debugFormatted(logTag, copyLogLabel, logArgs);
        Object[] logArgs2 = new Object[2];
        logArgs2[0] = second.length;
        logArgs2[1] = Base64Utils.encode(second);
        Log.debugFormatted(logTag, secondLogLabel, logArgs2);
        int combinedLen = first.length + second.length;
        byte[] combined = new byte[combinedLen];
        System.arraycopy(first, 0, combined, 0, first.length);
        System.arraycopy(second, 0, combined, first.length, second.length);
        if (Log.enabled) {
            Object[] logArgs3 = new Object[2];
            logArgs3[0] = combinedLen;
            logArgs3[1] = Base64Utils.encode(combined);
            Log.debugFormatted(logTag, concatLogLabel, logArgs3);
        }
        return combined;
    }

    /**
     * Only idType 2, 3, 6, 7 and 8 map to a suffix; any other value leaves sb unchanged.
     */
    public final void appendTypeSuffix(StringBuilder sb) {
        String suffix = null;
        if (this.idType == 2) {
            suffix = suffixType2;
        } else if (this.idType == 3) {
            suffix = suffixType3;
        } else if (this.idType == 6) {
            suffix = suffixType6;
        } else if (this.idType == 7) {
            suffix = suffixType7;
        } else if (this.idType == 8) {
            suffix = suffixType8;
        }
        if (suffix != null) {
            sb.append(suffix);
        }
    }


    // Decodes a string by XOR-ing each character with a lazily generated key table.
    public static String decodeString(String encoded) {
        // The table depends on no input, so building it once gives the same decoding on every
        // call.
        if (xorKeyTable == null) {
            xorKeyTable = new char[32767];
            int key = 3;
            for (int i = 0; i < 32767; i++) {
                xorKeyTable[i] = (char) ((key + (key ^ i) + 90) % 63);
                key = xorKeyTable[i];
            }
        }
        char[] decoded = new char[encoded.length()];
        char[] encodedChars = encoded.toCharArray();
        // Character j of the input is combined with table entry j, so the output has the input's
        // length and the same input always decodes the same way.
        for (int j = 0; j < encoded.length(); j++) {
            decoded[j] += (char) (encodedChars[j] ^ xorKeyTable[j]);
        }
        return new String(decoded);
    }

    /**
     * With true, the false pass runs and then the assignments repeat, so the end values are the
     * same either way.
     */
    public static void initStrings(boolean postDecode) {
        if (postDecode) {
            initStrings(false);
        }
        paddingText = decodeString("");
        logTag = decodeString("");
        modelLogLabel = decodeString("");
        suffixType2 = decodeString("");
        copyLogLabel = decodeString("");
        suffixType8 = decodeString("");
        combinedLogLabel = decodeString("");
        invalidCharPattern = decodeString("");
        nullKeyMessage = decodeString("");
        versionSuffix = decodeString("");
        manufacturerLogLabel = decodeString("");
        concatLogLabel = decodeString("");
        nullArrayLogLabel = decodeString("");
        secondLogLabel = decodeString("");
        manufacturerTrimLogLabel = decodeString("");
        suffixType3 = decodeString("");
        suffixType6 = decodeString("");
        suffixType7 = decodeString("");
        modelTruncLogLabel = decodeString("");
        idPrefix = decodeString("");
    }

    /**
     * The id is the idPrefix, type suffix and version suffix, followed by the sanitized
     * manufacturer-plus-model text and the system id.
     */
    public final String buildId() {
        String manufModel;
        StringBuilder sb = new StringBuilder(idPrefix);
        appendTypeSuffix(sb);
        if (this.version == 1) {
            sb.append(versionSuffix);
        }
        if (Log.enabled) {
            Log.debug(logTag, new StringBuilder(manufacturerLogLabel).append(Build.MANUFACTURER).toString());
            Log.debug(logTag, new StringBuilder(modelLogLabel).append(Build.MODEL).toString());
        }
        String model = Build.MODEL;
        // Models longer than 45 characters keep only their first 45.
        int maxLen = 45;
        if (model.length() > maxLen) {
            model = model.substring(0, maxLen);
            if (Log.enabled) {
                Log.debug(logTag, new StringBuilder(modelTruncLogLabel).append(model).toString());
            }
        }
        StringBuilder modelBuilder = new StringBuilder();
        String manufacturer = Build.MANUFACTURER;
        if (Log.enabled) {
            Log.debug(logTag, new StringBuilder(manufacturerTrimLogLabel).append(manufacturer).append("").toString());
        }
        // Names shorter than five characters, such as a two-letter one, get paddingText appended
        // before the five-character cut below.
        if (manufacturer.length() < 5) {
            manufacturer = manufacturer + paddingText;
        }
        if (Log.enabled) {
            Log.debug(logTag, new StringBuilder(manufacturerTrimLogLabel).append(manufacturer).append("").toString());
        }
        // Keeps the first five characters, so "samsung" becomes "samsu".
        String trimmedManuf = manufacturer.substring(0, 5);
        if (Log.enabled) {
            Log.debug(logTag, new StringBuilder(manufacturerTrimLogLabel).append(trimmedManuf).append("").toString());
        }
        // Every match of invalidCharPattern is replaced with the shared replacement constant.
        String sanitizedManuf = trimmedManuf.replaceAll(invalidCharPattern, replacement);
        if (Log.enabled) {
            Log.debug(logTag, new StringBuilder(manufacturerTrimLogLabel).append(sanitizedManuf).append("").toString());
        }
        if (model == null) {
            model = "";
        } else {
            String trimmedModel = model.trim();
            model = trimmedModel.replaceAll(invalidCharPattern, replacement);
        }
        manufModel = modelBuilder.append(sanitizedManuf).append(model).toString();
        if (Log.enabled) {
            Log.debug(logTag, new StringBuilder(combinedLogLabel).append(manufModel).toString());
        }
        // After the pattern cleanup, sanitize upper-cases the text and turns anything outside A-Z,
        // 0-9, '-' and '=' into '='.
        sb.append(sanitize(manufModel));
        String fixedLen = "";
        sb.append(fixedLen);
        // A null systemId is appended as the text "null" by StringBuilder.
        sb.append(this.systemId);
        return sb.toString();
    }

}
