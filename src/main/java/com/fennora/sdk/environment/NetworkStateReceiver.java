/*
 * Tracks whether the device has an active connection and calls the listener only when that state
 * flips. The constructor records the starting state, and each broadcast carrying extras re-reads
 * it through ConnectivityManager.
 */
package com.fennora.sdk.environment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 监听网络变化的广播
 */
public class NetworkStateReceiver extends BroadcastReceiver {
    private ConnectivityManager connectivityManager;
    private NetworkStateListener listener;
    private boolean connected;

    public NetworkStateReceiver(Context context, NetworkStateListener listener) {
        this.listener = listener;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Records the starting state so that the first broadcast notifies only on a real change;
        // the change flag returned here is dropped.
        refreshConnectionState();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without extras are ignored and leave the stored state as it was.
        if (intent != null && intent.getExtras() != null) {
            if (refreshConnectionState()) {
                notifyListener();
            }
        }
    }

    private boolean refreshConnectionState() {
        boolean wasConnected = connected;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting already counts as connected.
        connected = networkInfo != null && networkInfo.isConnectedOrConnecting();
        // True only when the value differs from the previous one, which is what keeps repeated
        // broadcasts from re-notifying.
        return wasConnected != connected;
    }

    private void notifyListener() {
        if (listener != null) {
            if (connected) {
                listener.onNetworkStateChanged(true);
            } else {
                listener.onNetworkStateChanged(false);
            }
        }
    }

    public interface NetworkStateListener {
        void onNetworkStateChanged(boolean connected);
    }

}
