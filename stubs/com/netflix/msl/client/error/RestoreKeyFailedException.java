// Stand-in for the message-security client's error: restore of the device-held session key failed.
package com.netflix.msl.client.error;

import app.crypto.BaseError;
import com.netflix.msl.MslException;

public class RestoreKeyFailedException extends MslException {
    public RestoreKeyFailedException() { super(BaseError.RESTORE_KEY_FAILED); }
    public RestoreKeyFailedException(Throwable cause) { super(BaseError.RESTORE_KEY_FAILED, cause); }
}
