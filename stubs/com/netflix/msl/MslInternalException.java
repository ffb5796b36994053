// Stand-in for the message-security library's internal error (a broken invariant).
package com.netflix.msl;

public class MslInternalException extends RuntimeException {
    public MslInternalException(String message) {
        super(message);
    }
}
