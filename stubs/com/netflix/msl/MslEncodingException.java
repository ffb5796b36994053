// Stand-in for the message-security library's failure to encode or parse a message (com.netflix.msl).
package com.netflix.msl;

import app.crypto.BaseError;

public class MslEncodingException extends MslException {
    public MslEncodingException(BaseError error, String details, Throwable cause) { super(error, details, cause); }
}
