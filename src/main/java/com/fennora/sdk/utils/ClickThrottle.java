package com.fennora.sdk.utils;

/**
 * Guards against double taps: a call within intervalMs of the previous one is a fast click.
 */
public class ClickThrottle {
    private static long lastClickTime = 0;

    public static synchronized boolean isFastClick(long intervalMs) {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < intervalMs;
        lastClickTime = now;
        return fast;
    }
}
