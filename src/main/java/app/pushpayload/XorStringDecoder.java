/*
 * Turns an input string into another by XORing each character with a shared, lazily built key
 * table.
 */
package app.pushpayload;

import android.content.Context;

public final class XorStringDecoder implements ContextDecoder {
    public final Context context;
    public static char[] xorKeyTable;

    public XorStringDecoder(Context context) {
        this.context = context;
    }

    /**
     * The table is built once, at the first call, and reused by every later call. It has 32767
     * entries, so it serves inputs of up to that many characters.
     */
    public static String decode(String input) {
        // Builds the shared XOR key table on first use
        if (xorKeyTable == null) {
            xorKeyTable = new char[Short.MAX_VALUE]; // 0x7FFF
            int key = 3;
            for (int i = 0; i < 32767; i++) {
                // Each entry comes from the previous key and the index, and the modulo keeps every
                // key in the range 0 to 62.
                key = key + (key ^ i) + 58;
                key %= 63;
                xorKeyTable[i] = (char) key;
            }
        }

        // A new char array starts as zeros, so adding the decoded value works the same as
        // assigning it.
        char[] result = new char[input.length()];
        for (int i = 0; i < input.length(); i++) {
            // Character i is always paired with table entry i, so the output has the same length
            // as the input.
            char decoded = (char) (input.charAt(i) ^ xorKeyTable[i]);
            result[i] += decoded;
        }
        return new String(result);
    }
}
