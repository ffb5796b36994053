/*
 * Holds one label string, set at class load and returned by getLabel only for type 1.
 */
package drm;

public abstract class DrmStrings {
    static String label;

    static {
        initStrings(false);
    }

    public static String getLabel(int labelType) {
        if (labelType != 1) {
            // Throwing null raises a NullPointerException, so any labelType other than 1 fails.
            throw null;
        }
        return label;
    }

    public static void initStrings(boolean decode) {
        if (decode) {
            initStrings(false);
        }
        label = DrmRetryGate.decode("");
    }
}
