// Stand-in for the message-security library's error answer of the server: field a is the error it named (com.netflix.msl).
package com.netflix.msl;

import app.crypto.BaseError;

public class MslErrorException extends MslException {
    /** The error that the server named. */
    public final BaseError a;

    public MslErrorException(BaseError error, String details) {
        super(error, details);
        this.a = error;
    }
}
