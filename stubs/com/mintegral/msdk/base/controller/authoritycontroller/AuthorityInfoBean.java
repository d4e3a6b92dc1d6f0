// Stand-in for the Mintegral ad SDK (com.mintegral.msdk): a snapshot of the user's privacy permissions
// (1 allowed, 0 not), keyed as the SDK's setUserPrivateInfoType takes them.
package com.mintegral.msdk.base.controller.authoritycontroller;

import java.util.HashMap;
import java.util.Map;

public class AuthorityInfoBean {
    public static final String ALL_INFO = "authority_all_info";
    public static final String[] KEYS = {"authority_general_data", "authority_device_id", "authority_gps",
            "authority_imei_mac", "authority_android_id", "authority_applist", "authority_app_download",
            "authority_app_progress"};

    private final Map<String, Integer> status;

    public AuthorityInfoBean(Map<String, Integer> status) {
        this.status = new HashMap<>(status);
    }

    private int get(int i) {
        Integer v = status.get(KEYS[i]);
        return v == null ? 0 : v;
    }

    public int getAuthGenDataStatus() { return get(0); }
    public int getAuthDeviceIdStatus() { return get(1); }
    public int getAuthGpsStatus() { return get(2); }
    public int getAuthImeiAndMacStatus() { return get(3); }
    public int getAuthAndroidIdStatus() { return get(4); }
    public int getAuthAppListStatus() { return get(5); }
    public int getAuthAppDownloadStatus() { return get(6); }
    public int getAuthAppProgressStatus() { return get(7); }
}
