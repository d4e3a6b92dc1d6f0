package com.fennora.sdk.cover.retry;

/**
 * Timeout of each download attempt and the step to the next attempt.
 */
public interface RetryPolicy {
    int getTimeout();

    void retry() throws RetryException;
}
