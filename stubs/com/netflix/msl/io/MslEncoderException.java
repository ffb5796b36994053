// Stand-in for the message-security library's encoder failure (com.netflix.msl.io).
package com.netflix.msl.io;

public class MslEncoderException extends Exception {
    public MslEncoderException(String message) {
        super(message);
    }

    public MslEncoderException(String message, Throwable cause) {
        super(message, cause);
    }
}
