/*
 * getExecutor builds a cached thread pool on first call and returns that same pool afterwards;
 * synchronized keeps two first callers from creating two pools.
 */
package com.fennora.websdk.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one shared background pool behind AsyncRunner.
 */
public class ExecutorHolder {
    private static ExecutorService executor;

    public static synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }
}
