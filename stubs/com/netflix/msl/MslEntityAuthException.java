// Stand-in for the message-security library's failure of the device (entity) authentication (com.netflix.msl).
package com.netflix.msl;

import app.crypto.BaseError;

public class MslEntityAuthException extends MslException {
    public MslEntityAuthException(BaseError error, String details) { super(error, details); }
}
