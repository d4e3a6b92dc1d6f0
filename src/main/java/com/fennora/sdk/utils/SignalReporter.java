package com.fennora.sdk.utils;

import android.content.Context;

import com.fennora.websdk.PrefsUtil;

/**
 * Logs the signal strength (dBm) just stored under "ss"; ErrorData sends the same value.
 */
public class SignalReporter {

    public static void report(Context context) {
        SenLogger.d("SignalReporter", "ss = " + PrefsUtil.getInt2(context, "ss", 0));
    }
}
