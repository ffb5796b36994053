// Stand-in for the message-security library's failure of the device-bound crypto context (com.netflix.msl).
package com.netflix.msl;

import app.crypto.BaseError;

public class WidevineContextException extends MslCryptoException {
    public WidevineContextException(String details, Throwable cause) { super(BaseError.SIGN_FAILED, cause); }
}
