/*
 * Describes one download through setters that return the task, so calls can chain. DownloadManager
 * reads the task and uses its two package-private volatile fields to cancel it across threads.
 */
package com.fennora.sdk.cover.retry;

import android.net.Uri;

/**
 * One file download: source URL, destination path (a plain path in a Uri), retry policy and callback.
 */
public class DownloadTask {
    /**
     * Declared in rising order; Job.compareTo relies on this order to run HIGH before LOW.
     */
    public enum Priority {
        LOW, NORMAL, HIGH
    }

    private final Uri source;
    private Uri destination;
    /**
     * Each task gets its own policy object, so attempts are not shared between tasks. Setting null
     * makes the manager create a fresh one.
     */
    private RetryPolicy retryPolicy = new BackoffRetryPolicy();
    private Object tag;
    private Priority priority = Priority.NORMAL;
    private DownloadCallback callback;
    /**
     * Written by cancelAll on the caller's thread and read by the worker between chunks, hence
     * volatile.
     */
    volatile boolean cancelled;
    volatile java.net.HttpURLConnection connection;

    public DownloadTask(Uri source) {
        this.source = source;
    }

    public DownloadTask setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public DownloadTask setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    public DownloadTask setDestination(Uri destination) {
        this.destination = destination;
        return this;
    }

    public Uri getDestination() {
        return destination;
    }

    public Uri getSource() {
        return source;
    }

    public DownloadTask setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public Priority getPriority() {
        return priority;
    }

    public DownloadTask setCallback(DownloadCallback callback) {
        this.callback = callback;
        return this;
    }

    public DownloadCallback getCallback() {
        return callback;
    }
}
