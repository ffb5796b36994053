package com.netflix.mediaclient.net;

import com.netflix.android.volley.ServerError;

import java.io.IOException;

public class WrappedVolleyIOException extends IOException {
    public static char[] decodeTable;

    public WrappedVolleyIOException(ServerError error) {
        super(error);
    }

    // Reverses the XOR table obfuscation applied to string constants.
    public static String decode(String s) {
        if (decodeTable == null) {
            decodeTable = new char['翿'];
            char prev = '\u0003';
            for (int i = 0; i < decodeTable.length; i++) {
                prev = (char) ((prev + ((prev ^ i) + '[')) % 63);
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
