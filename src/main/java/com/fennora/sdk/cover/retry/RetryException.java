package com.fennora.sdk.cover.retry;

/**
 * Thrown by a RetryPolicy that has no attempts left.
 */
public class RetryException extends Exception {
    public RetryException() {
        super("no retries left");
    }
}
