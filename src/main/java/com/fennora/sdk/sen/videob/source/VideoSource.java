package com.fennora.sdk.sen.videob.source;

/**
 * A video to play: a local "file:///" path or a remote URL.
 */
public class VideoSource {

    private final String url;

    public VideoSource(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
