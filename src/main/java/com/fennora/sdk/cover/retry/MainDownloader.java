package com.fennora.sdk.cover.retry;

/**
 * Download queue for icons, endcards, PlayIcon H5 and coin H5s.
 */
public class MainDownloader extends DownloadManager {
    private static MainDownloader instance;

    private MainDownloader() {
        super(2);
    }

    public static synchronized MainDownloader getInstance() {
        if (instance == null) {
            instance = new MainDownloader();
        }
        return instance;
    }
}
