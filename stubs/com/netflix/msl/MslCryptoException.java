// Stand-in for the message-security library's failure to encrypt, decrypt, sign or verify (com.netflix.msl).
package com.netflix.msl;

import app.crypto.BaseError;

public class MslCryptoException extends MslException {
    public MslCryptoException(BaseError error) { super(error); }
    public MslCryptoException(BaseError error, String details) { super(error, details); }
    public MslCryptoException(BaseError error, Throwable cause) { super(error, cause); }
}
