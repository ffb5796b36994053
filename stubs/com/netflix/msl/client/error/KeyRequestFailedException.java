// Stand-in for the message-security client's error: device key request failed.
package com.netflix.msl.client.error;

import app.crypto.BaseError;
import com.netflix.msl.MslException;

public class KeyRequestFailedException extends MslException {
    public KeyRequestFailedException() { super(BaseError.KEY_REQUEST_FAILED); }
    public KeyRequestFailedException(Throwable cause) { super(BaseError.KEY_REQUEST_FAILED, cause); }
}
