// Stand-in for the message-security client's error: device-held key could not sign.
package com.netflix.msl.client.error;

import app.crypto.BaseError;
import com.netflix.msl.MslException;

public class SignFailedException extends MslException {
    public SignFailedException() { super(BaseError.SIGN_FAILED); }
    public SignFailedException(Throwable cause) { super(BaseError.SIGN_FAILED, cause); }
}
