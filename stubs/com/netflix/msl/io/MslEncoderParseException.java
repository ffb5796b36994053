// Stand-in for the message-security library's parse failure of encoded data (com.netflix.msl.io).
package com.netflix.msl.io;

public class MslEncoderParseException extends MslEncoderException {
    public MslEncoderParseException(String message) {
        super(message);
    }

    public MslEncoderParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
