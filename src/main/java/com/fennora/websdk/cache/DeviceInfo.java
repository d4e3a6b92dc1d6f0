/*
 * Static helpers that read device and app details: the version name of an installed package, the
 * Android release string, and the default locale's language and country codes.
 */
package com.fennora.websdk.cache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;
import java.util.Map;

public class DeviceInfo {
    private static volatile Map<String,String> appInfoCache;
    /**
     * 获取指定APP版本名
     */
    public static String getAppVersionName(Context context, String appPackageName) {
        // Starts as the empty string, so a package that is not installed (NameNotFoundException is
        // caught and printed) yields "" instead of an exception; a found package returns its
        // versionName, which can itself be null when none is declared.
        String versionName = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(appPackageName, 0);
            if(packageInfo!=null){
                versionName = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static String getOsVersion(Context context){
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取语言
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 获取国家代码
     *
     * @return String 返回ISO 3166 alpha-2 国家代码
     */
    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }
}
