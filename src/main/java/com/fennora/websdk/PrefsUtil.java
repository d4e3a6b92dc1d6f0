/*
 * Reads and writes string and int values in the private "ige_sdk" SharedPreferences file; a null
 * Context turns writes into no-ops and makes reads return the caller's default.
 */
package com.fennora.websdk;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {

    public static void putString2(Context context, String key, String value) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences("ige_sdk", Context.MODE_PRIVATE);
            // apply updates the in-memory values at once and writes to disk asynchronously.
            pref.edit().putString(key, value).apply();
        }
    }

    public static String getString2(Context context, String key, String defaultValue) {
        String tmp = defaultValue;
        if (context != null) {

            SharedPreferences pref = context.getSharedPreferences("ige_sdk", Context.MODE_PRIVATE);
            // Returns the default when the key is absent; a value stored under the key as another
            // type makes SharedPreferences throw ClassCastException.
            tmp = pref.getString(key, defaultValue);
        }

        return tmp;
    }

    /**
     * Same file and behaviour as getString2.
     */
    public static String getString(Context context, String key, String defaultValue) {
        return getString2(context, key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        putInt2(context, key, value);
    }

    public static void putInt2(Context context, String key, int value) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences("ige_sdk", Context.MODE_PRIVATE);
            pref.edit().putInt(key, value).apply();
        }
    }

    public static int getInt2(Context context, String key, int defaultValue) {
        int tmp = defaultValue;
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences("ige_sdk", Context.MODE_PRIVATE);
            tmp = pref.getInt(key, defaultValue);
        }
        return tmp;
    }
}
