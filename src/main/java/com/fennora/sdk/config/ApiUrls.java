/*
 * Builds the SDK's server endpoint URLs from base addresses. For the ad, data and crash hosts, it
 * prefers the URLs carried by the currently loaded config's settings. When no config or settings
 * exist yet, each base falls back to a system property, or to a built-in host if that property is
 * unset. The material base and the sync URL never consult the loaded config.
 */
package com.fennora.sdk.config;

import com.fennora.sdk.sen.SenSdkCore;

public class ApiUrls {
    /**
     * The config's URL is returned as stored, while the fallback adds a trailing "/". Every public
     * path below appends its own leading "/".
     */
    private static String adBaseUrl() { //广告服地址 ad
        if (SenSdkCore.getInstance().getConfig() != null && SenSdkCore.getInstance().getConfig().getSettings() != null) {
            return SenSdkCore.getInstance().getConfig().getSettings().getAdUrl();
        }
        return System.getProperty("fennora.host", "http://ad.sdk-host.example") + "/";
    }

    private static String dataBaseUrl() { // 统计服地址 data
        if (SenSdkCore.getInstance().getConfig() != null && SenSdkCore.getInstance().getConfig().getSettings() != null) {
            return SenSdkCore.getInstance().getConfig().getSettings().getDataUrl();
        }
        return System.getProperty("fennora.host", "http://data.sdk-host.example") + "/";
    }

    private static String crashBaseUrl() { // 崩溃服地址 crash
        if (SenSdkCore.getInstance().getConfig() != null && SenSdkCore.getInstance().getConfig().getSettings() != null) {
            return SenSdkCore.getInstance().getConfig().getSettings().getCrashUrl();
        }
        // Unlike the ad and data fallbacks, this one has no trailing slash, because crashUrl's
        // format string supplies the separator.
        return System.getProperty("fennora.host", "http://crash.sdk-host.example");
    }

    public static String buildConfigUrl(String appId, String sdkVersion) {
        // For example, appId "abc" and sdkVersion "3.2" give the material base followed by
        // "abc/config/v3.2.json". Because the material base ignores the loaded config, this URL
        // can be built before any config exists.
        return String.format("%s%s/config/v%s.json", materialBaseUrl(), appId, sdkVersion);
    }

    public static String buildIgeUrl() {
        return adBaseUrl() + "/igedist3";
    }

    private static String materialBaseUrl() {
        // The same system property overrides every fallback in this class, so when it is set, all
        // of them share one host.
        return System.getProperty("fennora.host", "https://cdn.sdk-host.example") + "/media/developer/android/";
    }

    /**
     * 获取广告地址
     */
    public static String offerUrl() {
        return adBaseUrl() + "/v4/getoffer";
    }

    /**
     * This returns exactly the same URL as offerUrl.
     */
    public static String offerUrlAlt() {
        return adBaseUrl() + "/v4/getoffer";
    }

    /**
     * 事件上报地址
     *
     */
    public static String eventUrl() {
        return dataBaseUrl() + "/event";
    }

    /**
     * 初始化广告地址
     */
    public static String initOfferUrl() {
        return adBaseUrl() + "/initoffer";

    }

    /**
     * 设备信息上报地址
     */
    public static String deviceUrl() {
        return dataBaseUrl() + "/device";
    }

    public static String bonusUrl() {
        return dataBaseUrl() + "/bonus";
    }

    public static String renderedUrl() {
        return dataBaseUrl() + "/rendered";
    }

    public static String viewedUrl() {
        return dataBaseUrl() + "/viewed";
    }

    public static String checkFgeUrl() {
        return adBaseUrl() + "/checkfge";
    }

    public static String interruptUrl() {
        return dataBaseUrl() + "/v2/interrupt";
    }

    public static String wallCreativeUrl() {
        return adBaseUrl() + "/wallcreative";
    }

    public static String wholeInstallUrl() {
        return dataBaseUrl() + "/install/whole";
    }

    public static String incrementalInstallUrl() {
        return dataBaseUrl() + "/install/incremental";
    }

    public static String crashUrl(String appId) {
        // For example, appId "abc" yields the crash base followed by "/v4/abc/crash.php".
        return String.format("%s/v4/%s/crash.php", crashBaseUrl(), appId);
    }


    public static String syncDataUrl() {
        // This always uses the system property or its built-in host and never reads the loaded
        // config.
        return System.getProperty("fennora.host", "http://tad.sdk-host.example") + "/sync_data";
    }

}
