/*
 * Tracks whether a cached H5 page is available and opens the webview only when it is. init stores
 * the context and listener in static fields, then starts an UpdateChecker whose result sets the
 * ready flag and is forwarded to the listener. On failure, readiness falls back to whether
 * index.html already exists in the "h5" storage directory. isReady re-checks that file on each
 * call once a context is stored, so it can override the checker's result. openWebview reads the
 * stored flag without re-checking, so it does nothing until init or isReady has set it true.
 */
package com.fennora.websdk;

import android.app.Activity;
import android.content.Context;

import com.fennora.sdk.offer.Offer;
import com.fennora.websdk.activity.WebviewActivity;
import com.fennora.websdk.listener.JsCallback;
import com.fennora.websdk.listener.LoadListener;
import com.fennora.websdk.cache.StorageUtils;
import com.fennora.websdk.update.UpdateChecker;

import java.io.File;
import java.util.Map;

public class WebSdkManager {

    private static final String INDEX_HTML = "index.html";

    /**
     * Static state shared across calls; a later init replaces both the context and the listener.
     */
    private static boolean ready;
    private static Context appContext;
    private static String cachePath;
    private static LoadListener callback;

    public static String getCachePath() {
        return cachePath;
    }

    public static void setReady(boolean ready) {
        WebSdkManager.ready = ready;
    }

    public static void init(Context context, String checkUrl, final LoadListener loadListener) {
        appContext = context;
        // Because the listener is static, a second init before the first check finishes sends the
        // first result to the newer listener.
        WebSdkManager.callback = loadListener;

        new UpdateChecker(context, checkUrl, new LoadListener() {
            @Override
            public void onLoadSuccess() {
                setReady(true);
                if (WebSdkManager.callback != null) {
                    WebSdkManager.callback.onLoadSuccess();
                }
            }

            @Override
            public void onLoadFailure() {
                setReady(false);
                try {
                    // Fall back to a previously cached page, if one exists
                    if (WebSdkManager.appContext != null) {
                        String filesPath = StorageUtils.getStoragePath(appContext, "h5");
                        String indexHtml = new File(filesPath, INDEX_HTML).exists() ? INDEX_HTML : null;
                        setReady(indexHtml != null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (WebSdkManager.callback != null) {
                    WebSdkManager.callback.onLoadFailure();
                }
            }
        }).start();
    }

    public static boolean isReady() {
        // Before init stores a context, this returns the last stored flag, false at first.
        if (appContext != null) {
            String filesPath = StorageUtils.getStoragePath(appContext, "h5");
            String indexHtml = new File(filesPath, INDEX_HTML).exists() ? INDEX_HTML : null;
            setReady(indexHtml != null);
        }
        return ready;
    }

    public static void openWebview(Activity activity, String pkgName, int orientationFrom, Offer offer, int orientation, String channel, String instantDuration, JsCallback jsCallback, Map<String, Object> ext) {
        // Returns silently when not ready; the caller gets no signal.
        if (!ready) {
            return;
        }
        WebviewActivity.launch(activity, pkgName, orientationFrom, offer, orientation, channel, instantDuration, jsCallback, ext);
    }
}
