package com.fennora.sdk.cover.retry;

public class BackoffRetryPolicy implements RetryPolicy {
    /**
     * The current timeout in milliseconds.
     */
    private int timeout;

    /**
     * The current retry count.
     */
    private int retryCount;

    /**
     * The maximum number of retries.
     */
    private final int maxRetries;

    /**
     * The backoff multiplier for the policy.
     */
    private final float backoffMultiplier;

    /**
     * Constructs a new retry policy using the default timeouts.
     */
    public BackoffRetryPolicy() {
        // Defaults give a 5000 ms first timeout, one retry and a 1x multiplier that doubles the
        // timeout on each retry.
        this(5000, 1, 1f);
    }

    /**
     * Constructs a new retry policy.
     *
     * @param initialTimeout  The initial timeout for the policy.
     * @param maxNumRetries   The maximum number of retries.
     * @param backoffMultiple Backoff multiplier for the policy.
     */
    public BackoffRetryPolicy(int initialTimeout, int maxNumRetries, float backoffMultiple) {
        timeout = initialTimeout;
        maxRetries = maxNumRetries;
        backoffMultiplier = backoffMultiple;
    }

    /**
     * Returns the current timeout.
     */
    @Override
    public int getTimeout() {
        return timeout;
    }

    /**
     * Prepares for the next retry by applying a backoff to the timeout.
     *
     * @throws RetryException In the event that the retry could not be performed
     *                        because the policy ran out of attempts.
     */
    @Override
    public void retry() throws RetryException {
        retryCount++;
        // The timeout grows by timeout times the multiplier, so 5000 ms with a multiplier of 1
        // becomes 10000 ms, then 20000 ms; the float result is truncated back to int.
        timeout += (timeout * backoffMultiplier);
        // The timeout is increased before the limit check, so even the retry that throws leaves it
        // raised.
        if (!canRetry()) {
            throw new RetryException();
        }
    }

    /**
     * Returns true if this policy has attempts remaining, false otherwise.
     */
    protected boolean canRetry() {
        // Uses <= so exactly maxRetries calls to retry succeed; with maxRetries 1, the second call
        // throws.
        return retryCount <= maxRetries;
    }
}
