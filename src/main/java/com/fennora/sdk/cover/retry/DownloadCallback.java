package com.fennora.sdk.cover.retry;

/**
 * Result of a DownloadTask, called on the downloader's worker thread.
 */
public interface DownloadCallback {
    void onSuccess(DownloadTask task);

    void onFailure(DownloadTask task, int errorCode, String message);

    void onProgress(DownloadTask task, long current, long total, int progressPercent);
}
