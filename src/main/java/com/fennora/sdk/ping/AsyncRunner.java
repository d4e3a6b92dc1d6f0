/*
 * Runs a Runnable asynchronously, on ExecutorHolder's shared executor on Honeycomb and later, or
 * on a new Thread on older releases.
 */
package com.fennora.sdk.ping;

import android.os.Build;

import com.fennora.websdk.download.ExecutorHolder;

public final class AsyncRunner {
    public static void execute(final Runnable runnable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ExecutorHolder.getExecutor().execute(runnable);
        } else {
            new Thread(runnable).start();
        }
    }
}
