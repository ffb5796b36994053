/*
 * Defines the message-security errors as registered constants: every BaseError that is built
 * records itself in a shared table keyed by its number, and forValue looks numbers up there.
 * Errors of the client itself use numbers from 1000 and the general category, while errors the
 * server names carry the server's numbers and a category group. An unknown number from the server
 * becomes a new general error, which registers itself in turn, so later lookups of that number
 * return the same object.
 */
package app.crypto;

import java.util.HashMap;
import java.util.Map;

/**
 * An error of the message-security layer: a message and a number. Each error made is registered by its
 * number, so that an error named by the server in an answer maps back to the same error.
 */
public class BaseError {
    /**
     * Declared before the constants so that it exists when their constructors register. If it were
     * moved below them, the first constant would hit a null map during class initialization.
     */
    private static final Map<Integer, BaseError> byValue = new HashMap<>();

    // Errors of the client itself.
    public static final BaseError ENCODING_ERROR = new BaseError("encoding error", 1000, ErrorCategory.GENERAL);
    public static final BaseError RESPONSE_ERROR = new BaseError("error in the response", 1001, ErrorCategory.GENERAL);
    public static final BaseError NULL_IDENTITY = new BaseError("no identity given", 1002, ErrorCategory.GENERAL);
    public static final BaseError IDENTITY_NOT_FOUND = new BaseError("identity not in the store", 1003, ErrorCategory.GENERAL);
    public static final BaseError IDENTITY_UNSUPPORTED = new BaseError("identity scheme not supported", 1004, ErrorCategory.GENERAL);
    public static final BaseError IDENTITY_UNKNOWN = new BaseError("identity scheme unknown", 1005, ErrorCategory.GENERAL);
    public static final BaseError NO_KEY = new BaseError("no session key", 1006, ErrorCategory.GENERAL);
    public static final BaseError SIGN_FAILED = new BaseError("signing failed", 1007, ErrorCategory.GENERAL);
    public static final BaseError CRYPTO_ERROR = new BaseError("encryption or decryption failed", 1008, ErrorCategory.GENERAL);
    public static final BaseError NO_NETWORK = new BaseError("no network", 1009, ErrorCategory.GENERAL);
    public static final BaseError KEY_REQUEST_FAILED = new BaseError("key request failed", 1010, ErrorCategory.GENERAL);
    public static final BaseError PROVIDE_KEY_RESPONSE_FAILED = new BaseError("key response not accepted", 1011, ErrorCategory.GENERAL);
    public static final BaseError RESTORE_KEY_FAILED = new BaseError("key restore failed", 1012, ErrorCategory.GENERAL);
    public static final BaseError RESPONSE_SIGNATURE_INVALID = new BaseError("response signature invalid", 1013, ErrorCategory.GENERAL);

    // Errors the server names in its answers.
    public static final BaseError KEYX_REQUIRED = new BaseError("master token expired or unknown, key exchange required", 207003, ErrorCategory.GROUP_7000);
    public static final BaseError MESSAGE_VERIFICATION_FAILED = new BaseError("message signature invalid", 207004, ErrorCategory.GROUP_7000);
    public static final BaseError ENTITY_REVOKED = new BaseError("device identity revoked", 207007, ErrorCategory.GROUP_7000);
    public static final BaseError USERIDTOKEN_EXPIRED = new BaseError("user id token expired", 207014, ErrorCategory.GROUP_7000);
    public static final BaseError USER_AUTH_FAILED = new BaseError("user authentication failed", 204042, ErrorCategory.GROUP_4000);

    public final String message;
    public final int value;
    public final ErrorCategory category;

    public BaseError(String message, int value, ErrorCategory category) {
        this.message = message;
        this.value = value;
        this.category = category;
        // A later error with the same number replaces the earlier one in the table, so numbers
        // have to stay unique among the constants.
        synchronized (byValue) {
            byValue.put(value, this);
        }
    }

    /** The error registered under the number, or a new general error for a number not known here. */
    public static BaseError forValue(int value) {
        synchronized (byValue) {
            BaseError error = byValue.get(value);
            // The new error's constructor takes the same lock again, which Java allows for the
            // thread already holding it, and registers the error. For example, calling
            // forValue(999) twice yields one error named "error 999".
            return error != null ? error : new BaseError("error " + value, value, ErrorCategory.GENERAL);
        }
    }

    @Override
    public String toString() {
        // For example, NO_NETWORK prints as "1009 no network".
        return value + " " + message;
    }
}
