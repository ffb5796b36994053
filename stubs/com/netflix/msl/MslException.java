// Stand-in for the message-security library's checked exception: carries the error that failed.
package com.netflix.msl;

import app.crypto.BaseError;

public class MslException extends Exception {
    private final BaseError error;

    public MslException(BaseError error) {
        super(error.message);
        this.error = error;
    }

    public MslException(BaseError error, String details) {
        super(error.message + " " + details);
        this.error = error;
    }

    public MslException(BaseError error, Throwable cause) {
        super(error.message, cause);
        this.error = error;
    }

    public MslException(BaseError error, String details, Throwable cause) {
        super(error.message + " " + details, cause);
        this.error = error;
    }

    public BaseError getError() {
        return error;
    }
}
