package com.fennora.sdk.sen.video;

/**
 * The config's "player" block: where the H5 video player page (localVideo/SAN-H5.html) is
 * downloaded from, its md5 and its version.
 */
public class PlayerInfo {
    public String md5;
    public int version;
    public String url;
}
