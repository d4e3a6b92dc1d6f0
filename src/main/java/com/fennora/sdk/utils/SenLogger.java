/*
 * Thin pass-through to android.util.Log at the matching level; the three-argument e also logs the
 * throwable's stack trace.
 */
package com.fennora.sdk.utils;

import android.util.Log;

/**
 * Static log wrapper; every call goes to android.util.Log under the given tag.
 */
public class SenLogger {

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }
}
