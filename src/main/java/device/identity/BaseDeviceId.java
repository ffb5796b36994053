/*
 * Holds the fields of a device identifier, which a subclass constructor and
 * DeviceIdManager.resolve fill in, plus static helpers used while building it. Each constructor
 * stores the new object in a static slot, so get() reports the identifier of the most recently
 * constructed instance. sanitize normalizes text to a fixed character set, and buildModelTag joins
 * manufacturer and model within length caps. The prefix constant is copied from AppIdentity when
 * the class loads.
 */
package device.identity;

import android.os.Build;

import java.util.Locale;

import secure.cache.AppIdentity;

public abstract class BaseDeviceId implements DeviceIdentity {
    public static final String prefix;
    public static final String replacement;
    public static final String suffix;
    /**
     * Set by resolve to the same array as the subclass's combined key bytes; this is the input to
     * the HMAC.
     */
    public byte[] concatenatedBytes;
    /**
     * Set by resolve as prefix + encodedEsn + suffix + '0' + sanitized HMAC text; stays null until
     * then, which is what get() and getDeviceId() return before resolution.
     */
    public String deviceIdentifier;
    public String encodedEsn;

    public String manufacturerAndModel;
    public String modelGroupIdentifier;
    public String typePrefix;
    /**
     * Value found in preferences before resolve overwrites it with the new identifier; null when
     * nothing was stored.
     */
    public String storedId;

    /** The device id made last, the one the SDK uses. */
    static BaseDeviceId current;

    public BaseDeviceId() {
        // Runs before the subclass constructor body, so get() already sees this object while its
        // deviceIdentifier is still null.
        current = this;
    }

    /** The SDK's device id, or null before it was resolved. */
    public static String get() {
        BaseDeviceId id = current;
        return id != null ? id.deviceIdentifier : null;
    }

    /**
     * Manufacturer is capped at 10 characters and the model gets the remaining budget of 31. For
     * example, a 6-character manufacturer leaves 25 characters for the model. A blank manufacturer
     * counts as zero length, leaving 31 characters for the model.
     */
    public static String buildModelTag() {
        int right;
        StringBuilder tag = new StringBuilder();
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if ((manufacturer == null) || ("".equals(manufacturer.trim()))) {
            tag.append(TokenDeviceId.decodeString(""));
            right = 0;
        } else {
            if (manufacturer.length() > 10) {
                manufacturer = manufacturer.substring(0, 10);
            }
            right = manufacturer.length();
            tag.append(manufacturer);
        }
        tag.append("");
        int maxModelLen = 31 - right;
        if ((model == null) || ("".equals(model.trim()))) {
            tag.append(TokenDeviceId.decodeString(""));
        } else if (model.length() > maxModelLen) {
            tag.append(model.substring(0, maxModelLen));
        } else {
            tag.append(model);
        }
        return tag.toString();
    }

    // Upper-cases the input and replaces every character outside A-Z, 0-9, '-' and '=' with '='.
    public static String sanitize(String esn) {
        if ((esn == null) || ("".equals(esn.trim()))) {
            return "";
        }
        // Upper-casing runs before the character test, so lowercase letters are kept, not
        // replaced. A fixed locale keeps the result the same whatever the device language is.
        esn = esn.toUpperCase(Locale.ENGLISH);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < esn.length(); i++) {
            char c = esn.charAt(i);
            if (((c >= 'A') && (c <= 'Z')) || ((c >= '0') && (c <= '9')) || (c == '-') || (c == '=')) {
                sb.append(c);
            } else {
                sb.append('=');
            }
        }
        return sb.toString();
    }

    public final String getDeviceId() {
        return deviceIdentifier;
    }

    static {
        suffix = "";
        prefix = AppIdentity.esnPrefix;
        replacement = "";
    }



}
