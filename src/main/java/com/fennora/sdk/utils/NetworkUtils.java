/*
 * Both checks ask the system ConnectivityManager about the active network and answer false when
 * any exception is thrown.
 */
package com.fennora.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity checks over ConnectivityManager.
 */
public class NetworkUtils {

    public static boolean isConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network means false; a network still connecting already counts as
            // connected.
            return info != null && info.isConnectedOrConnecting();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isMetered(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The metered answer comes straight from the system for whatever network is active.
            return cm.isActiveNetworkMetered();
        } catch (Exception e) {
            return false;
        }
    }
}
