/*
 * Adapts the logging library's error-reporter interface for a telemetry platform, and also holds
 * the shared string decoder that every class in this package calls from its static initializer to
 * fill its constant strings.
 */
package app.events.upload;

import com.netflix.cl.Platform;

class ErrorReporterAdapter implements Platform.ErrorReporter {

    final TelemetryPlatform platform;
    public static char[] keyTable;

    public ErrorReporterAdapter(TelemetryPlatform platform) {
        this.platform = platform;
    }

    @Override
    public void logHandledException(String string) {
    }

    @Override
    public void logHandledException(String string, Throwable throwable) {
    }

    /**
     * Builds the shared key table on the first call only, then returns a string of the same length
     * where each character is the input character XORed with the table entry at the same index;
     * keys must be no longer than the table's 32767 entries.
     */
    public static String decodeString(String key) {
        if (keyTable == null) {
            keyTable = new char[0x7fff];
            char salt = (char) 3;
            for (int i = 0; i < keyTable.length; ++i) {
                // The modulo keeps every table entry in the range 0 to 62.
                salt = (char) ((salt + (salt ^ (char) i) + 62) % 63);
                keyTable[i] = (char) salt;
            }
        }
        char buffer[] = new char[key.length()];
        char[] tempKey = key.toCharArray();
        for(int i = 0 ; i < key.length();i++){
            // buffer starts as all zero characters, so adding the XOR result is the same as
            // assigning it.
            buffer[i] = (char) (buffer[i]+(tempKey[i]^ keyTable[i]));
        }
        return new String(buffer);
    }
}
