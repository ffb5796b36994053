// Stand-in for the message-security library's failure of the key exchange (com.netflix.msl).
package com.netflix.msl;

import app.crypto.BaseError;

public class MslKeyExchangeException extends MslException {
    public MslKeyExchangeException(BaseError error) { super(error); }
    public MslKeyExchangeException(BaseError error, Throwable cause) { super(error, cause); }
}
