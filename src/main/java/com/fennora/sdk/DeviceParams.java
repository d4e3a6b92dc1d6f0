/*
 * Keeps one process-wide JSON map of device facts, filled by init and read through synchronized
 * accessors. The facts are device id, OS release, model, maker, screen pixels, package, SDK
 * version and WebView version. getParams, getEventParams and getParamsJson each return a deep copy
 * made by serializing and reparsing. Callers can therefore add keys without touching the shared
 * map.
 */
package com.fennora.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.fennora.sdk.environment.EnvironmentInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's parameters, sent with every request and event. Filled once by init at the SDK start;
 * each JSON getter returns a fresh copy that the caller may add keys to.
 */
public class DeviceParams {
    private static DeviceParams instance;
    private final JSONObject params = new JSONObject();

    public static synchronized DeviceParams getInstance() {
        if (instance == null) {
            instance = new DeviceParams();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Falls back to a cached UUID when ANDROID_ID is empty.
        put("aid", EnvironmentInfo.getDeviceId(context));
        put("gaid", "");
        put("token", "");
        put("osv", Build.VERSION.RELEASE);
        put("model", Build.MODEL);
        put("make", Build.MANUFACTURER);
        put("w", dm.widthPixels);
        put("h", dm.heightPixels);
        put("pkg", context.getPackageName());
        put("sdk_version", "1.1.5.2.2");
        // When there is no current WebView package, this is null and is stored as an empty string.
        PackageInfo webView = WebView.getCurrentWebViewPackage();
        put("webview_version", webView != null ? webView.versionName : "");
    }

    public synchronized Object get(String key) {
        return params.opt(key);
    }

    /**
     * A JSONException, such as for a NaN number, is printed and the key is left as it was.
     */
    public synchronized void put(String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public synchronized JSONObject getParams() {
        try {
            return new JSONObject(params.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public JSONObject getEventParams() {
        return getParams();
    }

    public JSONObject getParamsJson() {
        return getParams();
    }
}
