package com.netflix.mediaclient.android.app;

import com.netflix.mediaclient.StatusCode;

/**
 * The outcome of an SDK operation: a {@link StatusCode} and whether it succeeded.
 */
public interface Status {
    StatusCode getStatusCode();

    default boolean isSuccess() {
        return getStatusCode().isSuccess();
    }

    default boolean isError() {
        return !isSuccess();
    }

    /** The flag the error screen's payload carries beside the code and the message (an error's hasMessage). */
    default boolean shouldShowSupport() {
        return false;
    }
}
