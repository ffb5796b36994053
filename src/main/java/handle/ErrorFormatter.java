package handle;

import encoding.MessageObject;

/**
 * Text of an error about a message object.
 */
public final class ErrorFormatter {
    private ErrorFormatter() {
    }

    public static String format(String label, MessageObject object) {
        return label + " " + object;
    }
}
