/*
 * Builds the model-group text that resolve stores, as the keys isWidevine, systemId and deviceId,
 * each followed by its value, joined by the separator. keyPattern is compiled at class load from
 * the same keys and separator in the same order. format takes its two values from an
 * IdentityParams.
 */
package device.identity;

import java.util.regex.Pattern;

abstract class DeviceIdFormat {
    private static String systemIdKey;
    private static String deviceIdKey;
    private static String separator;
    private static final Pattern keyPattern;
    private static String widevineKey;

    static {
        separator = "";
        widevineKey = "isWidevine";
        systemIdKey = "systemId";
        deviceIdKey = "deviceId";
        keyPattern = Pattern.compile("" + widevineKey +
                TokenDeviceId.decodeString("") + separator +
                systemIdKey + TokenDeviceId.decodeString("") +
                separator + deviceIdKey + TokenDeviceId.decodeString(""));
    }

    /**
     * Keys are always written in the order widevine, systemId, deviceId. Values are joined by
     * string concatenation, so a null systemId or deviceId appears as the text "null".
     */
    public static String format(IdentityParams params) {
        return widevineKey + "" + TokenDeviceId.decodeString("") + separator +
                systemIdKey + "" + params.systemId + separator +
                deviceIdKey + "" + params.deviceId;
    }

}
