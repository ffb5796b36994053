package app.crypto;

/**
 * The group an {@link BaseError} belongs to.
 */
public enum ErrorCategory {
    GENERAL, MIXED, SPECIAL, GROUP_2000, GROUP_4000, GROUP_5000, GROUP_7000
}
