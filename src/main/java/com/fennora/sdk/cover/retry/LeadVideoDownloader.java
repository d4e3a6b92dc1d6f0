/*
 * Holds one lazily created two-thread download queue of its own, so its jobs never wait behind the
 * other downloaders' jobs.
 */
package com.fennora.sdk.cover.retry;

/**
 * Download queue for the video wall's lead videos.
 */
public class LeadVideoDownloader extends DownloadManager {
    private static LeadVideoDownloader instance;

    private LeadVideoDownloader() {
        super(2);
    }

    public static synchronized LeadVideoDownloader getInstance() {
        if (instance == null) {
            instance = new LeadVideoDownloader();
        }
        return instance;
    }
}
