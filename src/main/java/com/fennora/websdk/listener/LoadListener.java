package com.fennora.websdk.listener;

/**
 * Result of the H5 bundle update started by WebSdkManager.init.
 */
public interface LoadListener {
    void onLoadSuccess();

    void onLoadFailure();

    default void onLoadFailed() {
        onLoadFailure();
    }
}
