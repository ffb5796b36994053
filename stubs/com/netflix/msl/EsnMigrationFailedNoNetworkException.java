// Stand-in for the message-security library's failure to move the session to a new device id while offline.
package com.netflix.msl;

import app.crypto.BaseError;

public class EsnMigrationFailedNoNetworkException extends MslException {
    public EsnMigrationFailedNoNetworkException() {
        super(BaseError.NO_NETWORK);
    }
}
