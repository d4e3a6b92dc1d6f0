/*
 * Reads the connection type, carrier name and a device id from Android services at each call,
 * keeping no state of its own. The network and carrier reads turn any failure into a neutral
 * value.
 */
package com.fennora.sdk.environment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * The device's network and identity, read when asked.
 */
public class EnvironmentInfo {
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

    /**
     * "wifi", "mobile" or "none".
     */
    public static String getNetworkType(Context context) {
        int state = getNetworkState(context);
        return state == NETWORK_WIFI ? "wifi" : state == NETWORK_MOBILE ? "mobile" : "none";
    }

    /**
     * The connection type as a code: NETWORK_NONE, NETWORK_WIFI or NETWORK_MOBILE.
     */
    public static int getNetworkState(Context context) {
        // Any exception, such as a missing network-state permission or a null service, reads as
        // NETWORK_NONE.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return NETWORK_NONE;
            }
            // Any connected type other than Wi-Fi, ethernet included, is reported as
            // NETWORK_MOBILE.
            return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
        } catch (Exception e) {
            return NETWORK_NONE;
        }
    }

    public static String getCarrier(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null service or a failed read gives an empty name instead of an exception.
            return tm.getNetworkOperatorName();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null or empty ANDROID_ID falls back to the UUID from UuidProvider.
        return TextUtils.isEmpty(id) ? UuidProvider.getCachedUuid(context) : id;
    }
}
