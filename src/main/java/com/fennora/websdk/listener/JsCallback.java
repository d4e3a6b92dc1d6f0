package com.fennora.websdk.listener;

/**
 * Events of an H5 game ad, passed from the page bridge (JsBridge) to the ad's reporter (IgeJsInterface).
 * JsBridge's calls forward to the reporter's methods they pair with.
 */
public interface JsCallback {

    void onFinished();

    void onShown();

    void onStartSuccess(long connectTime, long loadTime, String leadVideoState, String sdkStatus, String preloadCostStatus);

    void onStartFailed();

    void onClicked();

    void onClosed();

    default void onConnected(long connectTime, long loadTime, String leadVideoState, String sdkStatus, String preloadCostStatus) {
        onStartSuccess(connectTime, loadTime, leadVideoState, sdkStatus, preloadCostStatus);
    }

    default void onConnectFailed() {
        onStartFailed();
    }

    default void onDisconnected() {
    }

    default void onQuit() {
        onClosed();
    }

    default void onProgress() {
        onShown();
    }

    default void onTrailEnd() {
        onFinished();
    }
}
