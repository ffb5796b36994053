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

    /** Whether the error screen offers the way to customer support. */
    default boolean shouldShowSupport() {
        return false;
    }
}
