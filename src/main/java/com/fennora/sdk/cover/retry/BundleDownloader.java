/*
 * Holds one lazily created two-thread queue of its own, separate from the other downloaders'
 * threads and task maps.
 */
package com.fennora.sdk.cover.retry;

/**
 * Download queue for PlayIcon (type 4) videos.
 */
public class BundleDownloader extends DownloadManager {
    private static BundleDownloader instance;

    private BundleDownloader() {
        super(2);
    }

    public static synchronized BundleDownloader getInstance() {
        if (instance == null) {
            instance = new BundleDownloader();
        }
        return instance;
    }
}
