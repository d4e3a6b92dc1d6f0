// Stand-in for the Mintegral ad SDK (com.mintegral.msdk): the SDK object the Unity bridge calls. It keeps
// the configuration, the privacy permissions and the consent set through it; it serves no ads itself.
package com.mintegral.msdk;

import android.content.Context;
import android.util.Log;

import com.mintegral.msdk.base.controller.authoritycontroller.AuthorityInfoBean;
import com.mintegral.msdk.base.controller.authoritycontroller.CallBackForDeveloper;

import java.util.HashMap;
import java.util.Map;

public class MIntegralSDK {
    private static final String TAG = "MIntegralSDK";
    public static final String APP_ID = "appId";
    public static final String APP_KEY = "appKey";

    private Map<String, String> config;
    private final Map<String, Integer> authority = new HashMap<>();
    private int consentStatus;

    public Map<String, String> getMTGConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put(APP_ID, appId);
        map.put(APP_KEY, appKey);
        return map;
    }

    public void init(Map<String, String> config, Context context) {
        this.config = config;
        Log.i(TAG, "init " + config);
    }

    /** The configuration given to init, or null before it. */
    public Map<String, String> getConfig() {
        return config;
    }

    /** Without a user to answer, the pop-up keeps the current permissions. */
    public void showUserPrivateInfoTips(Context context, CallBackForDeveloper callBack) {
        if (config == null) {
            callBack.onShowPopWindowStatusFaile("sdk not initialized");
            return;
        }
        callBack.onShowPopWindowStatusSucessful();
        callBack.onAuthorityInfoBean(userPrivateInfo(context));
    }

    public void setUserPrivateInfoType(Context context, String key, int value) {
        if (AuthorityInfoBean.ALL_INFO.equals(key)) {
            for (String k : AuthorityInfoBean.KEYS) {
                authority.put(k, value);
            }
        } else {
            authority.put(key, value);
        }
    }

    public AuthorityInfoBean userPrivateInfo(Context context) {
        return new AuthorityInfoBean(authority);
    }

    public void setConsentStatus(Context context, int status) {
        consentStatus = status;
    }

    public boolean getConsentStatus(Context context) {
        return consentStatus == 1;
    }

    public void preload(Map<String, Object> properties) {
        Log.i(TAG, "preload " + properties);
    }
}
