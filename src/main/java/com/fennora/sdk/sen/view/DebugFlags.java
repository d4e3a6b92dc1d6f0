package com.fennora.sdk.sen.view;

import android.webkit.WebView;

import com.fennora.sdk.events.IgeClientInfo;
import com.fennora.websdk.JsBridge;

/**
 * Holder of the preloaded H5 web view ("WebHelper" in the logs), its JS bridge, the preload flag and
 * the timing record of the current IGE session.
 */
public class DebugFlags {

    public static boolean jsPreload = true;
    /** The same flag as {@link #jsPreload}, as the video containers name it. */
    public static boolean enabled = jsPreload;
    public static IgeClientInfo traceInfo = new IgeClientInfo();

    private static WebView webView;
    private static JsBridge jsBridge;

    public static WebView getWebView() {
        return webView;
    }

    public static JsBridge getJsBridge() {
        return jsBridge;
    }
}
