// Stand-in for the message-security library's failure to move the session to a new device id (com.netflix.msl).
package com.netflix.msl;

import app.crypto.BaseError;

public class EsnMigrationFailedException extends MslException {
    public EsnMigrationFailedException(BaseError error, Throwable cause) { super(error, cause); }
}
