// Stand-in for the message-security library's failure of the user authentication (com.netflix.msl).
package com.netflix.msl;

import app.crypto.BaseError;

public class MslUserAuthException extends MslException {
    public MslUserAuthException(BaseError error, String details) { super(error, details); }
}
