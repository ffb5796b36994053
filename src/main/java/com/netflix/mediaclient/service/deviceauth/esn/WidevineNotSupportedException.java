package com.netflix.mediaclient.service.deviceauth.esn;

public class WidevineNotSupportedException extends Exception {
    public static char[] decodeTable;

    public WidevineNotSupportedException() {
    }

    public WidevineNotSupportedException(String detailMessage) {
        super(detailMessage);
    }

    // Reverses the XOR table obfuscation applied to string constants.
    public static String decode(String s) {
        if (decodeTable == null) {
            decodeTable = new char['翿'];
            char prev = '\u0003';
            for (int i = 0; i < decodeTable.length; i++) {
                prev = (char) ((prev + ((prev ^ i) + '\\')) % 63);
                decodeTable[i] = prev;
            }
        }
        char[] decoded = new char[s.length()];
        char[] strChars = s.toCharArray();
        for (int j = 0; j < s.length(); j++) {
            decoded[j] = (char) (decoded[j] + (strChars[j] ^ decodeTable[j]));
        }
        return new String(decoded);
    }
}
