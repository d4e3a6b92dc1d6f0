package com.fennora.sdk.sen.videob.config;

/**
 * Global switch of the video header player; while it is off, play requests are ignored.
 */
public class PlayerSettings {

    private static boolean enabled;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
