// Stand-in for the message-security library's rejection of a master token (expired or not trusted) (com.netflix.msl).
package com.netflix.msl;

import app.crypto.BaseError;

public class MslMasterTokenException extends MslException {
    public MslMasterTokenException(BaseError error, String details) { super(error, details); }
}
