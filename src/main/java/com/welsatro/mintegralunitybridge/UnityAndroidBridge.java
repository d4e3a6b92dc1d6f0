/*
 * Exposes the Mintegral SDK's setup and privacy-consent calls to Unity scripts. Every public
 * method first fetches the current Activity from MintegralUnityPluginUtils and stores it in a
 * shared static field. When no Activity is available, the method returns early with nothing, 0 or
 * false. Calls that change SDK state are posted to the UI thread, so they finish after the method
 * has returned; the two getters query the SDK on the caller's thread instead. Results reach Unity
 * as return values or as UnitySendMessage calls to the "MintegralManager" object, and
 * printPrivateInfoStatus logs the full authority state after each consent action.
 */
package com.welsatro.mintegralunitybridge;

import android.app.Activity;
import android.util.Log;

import com.welsatro.mintegralunitybridge.utils.ChannelUtils;
import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.base.controller.authoritycontroller.AuthorityInfoBean;
import com.mintegral.msdk.base.controller.authoritycontroller.CallBackForDeveloper;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

/**
 * @description: 基本配置类
 */
public class UnityAndroidBridge {

    /**
     * Shared SDK handle; every operation fetches it again from the factory instead of relying on
     * an earlier assignment.
     */
    private static MIntegralSDK sdk;
    /**
     * Holds the Activity from the latest call; posted runnables read this static field when they
     * execute, not when they are posted.
     */
    private static Activity mActivity;
    private static final String TAG = "UnityAndroidBridge";

    public void initApplication(final String appId, final String appKey) {

        // Fetched again on each call so the bridge uses whatever Activity the Unity plugin
        // currently reports.
        mActivity = MintegralUnityPluginUtils.getActivity();

        if (mActivity == null) {
            Log.e(TAG, " mActivity is null");
            return;
        }

        // Initialisation is posted to the UI thread, so this method returns before init has run.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk = MIntegralSDKFactory.getMIntegralSDK();
                // Builds the SDK's configuration map from the app credentials; init then receives
                // the application context rather than the Activity itself.
                Map<String,String> map = sdk.getMTGConfigurationMap(appId,appKey);
                sdk.init(map,mActivity.getApplicationContext());
                // Runs after init within the same runnable, so the channel is applied only once
                // the SDK has been initialised.
                ChannelUtils.setChannel("Y+H6DFttYrPQYcIe+F2F+F5/Hv==");
            }
        });
    }

    /**
     * init GDPR
     */
    public void showUserPrivateInfoTips(){

        mActivity = MintegralUnityPluginUtils.getActivity();

        if (mActivity == null) {
            Log.e(TAG, " mActivity is null");
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk = MIntegralSDKFactory.getMIntegralSDK();
                // Both the bean callback and the failure callback log the current state and notify
                // MintegralManager.onShowUserInfoTips; only the message string tells them apart.
                sdk.showUserPrivateInfoTips(mActivity,new CallBackForDeveloper() {
                    @Override
                    public void onAuthorityInfoBean(AuthorityInfoBean authorityInfoBean) {
                        printPrivateInfoStatus();
                        // Unity-side code must compare against this exact string, as written, to
                        // detect a returned AuthorityInfoBean.
                        UnityPlayer.UnitySendMessage("MintegralManager", "onShowUserInfoTips", "YSE");
                    }

                    // A successful display of the pop-up sends nothing to Unity; only the bean and
                    // failure callbacks do.
                    @Override
                    public void onShowPopWindowStatusSucessful() {


                    }

                    @Override
                    public void onShowPopWindowStatusFaile(String s) {

                        printPrivateInfoStatus();
                        // "NO" is sent when the pop-up could not be shown; the failure text in s
                        // is not forwarded.
                        UnityPlayer.UnitySendMessage("MintegralManager", "onShowUserInfoTips", "NO");
                    }
                });
            }
        });
    }

    /**
     * Reset GDPR status
     */

    private final static String AUTHORITY_KEY_GENERAL_DATA = "authority_general_data";
    /**
     * These keys are what getAuthPrivateInfoStatus matches against; setUserPrivateInfoType passes
     * its statusKey to the SDK without checking it against them.
     */
    private final static String AUTHORITY_KEY_DEVICE_ID = "authority_device_id";
    private final static String AUTHORITY_KEY_GPS = "authority_gps";
    private final static String AUTHORITY_KEY_IMEI_MAC = "authority_imei_mac";
    private final static String AUTHORITY_KEY_ANDROID_ID = "authority_android_id";
    private final static String AUTHORITY_KEY_APP_LIST = "authority_applist";
    private final static String AUTHORITY_KEY_APP_DOWNLOAD = "authority_app_download";
    private final static String AUTHORITY_KEY_APP_PROGRESS = "authority_app_progress";
    /**
     * Not matched by getAuthPrivateInfoStatus, so querying this key falls through to its final
     * branch and returns 0.
     */
    private final static String AUTHORITY_KEY_ALL_INFO = "authority_all_info";

    public void setUserPrivateInfoType(final String statusKey , final String statusType){

        mActivity = MintegralUnityPluginUtils.getActivity();

        if (mActivity == null) {
            Log.e(TAG, " mActivity is null");
            return;
        }

        Log.e("statusKey: ",statusKey);
        Log.e("statusType: ",statusType);

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk = MIntegralSDKFactory.getMIntegralSDK();

                // The comparison is exact and case-sensitive; any other value, such as "on" or
                // "OFF", stores 0.
                if(statusType.equals("ON")){
                    sdk.setUserPrivateInfoType(mActivity,statusKey, 1);
                }else{
                    sdk.setUserPrivateInfoType(mActivity,statusKey, 0);
                }
                // This posts a separate runnable, so the log appears after the current one
                // completes and reflects the value just set.
                printPrivateInfoStatus();

            }
        });
    }


    /**
     * Get GDPR status
     */
    public int getAuthPrivateInfoStatus(String statusKey){

        AuthorityInfoBean authorityInfoBean = null;

        mActivity = MintegralUnityPluginUtils.getActivity();

        if (mActivity == null) {
            Log.e(TAG, " mActivity is null");
            return 0;
        }

        // Unlike the setters, this runs synchronously on the calling thread so that a value can be
        // returned directly.
        sdk = MIntegralSDKFactory.getMIntegralSDK();
        authorityInfoBean = sdk.userPrivateInfo(mActivity);

        // 0 is returned for a missing Activity, a missing bean and an unknown key alike, so
        // callers cannot tell these apart from a stored status of 0.
        if (authorityInfoBean == null) {
            Log.e(TAG, " authorityInfoBean is null");
            return 0;
        }

        printPrivateInfoStatus();


        // Matching is exact: "authority_gps" returns getAuthGpsStatus(), while "AUTHORITY_GPS"
        // reaches the else branch and yields 0.
        if(statusKey.equals(AUTHORITY_KEY_GENERAL_DATA)){
            return authorityInfoBean.getAuthGenDataStatus();
        }else if(statusKey.equals(AUTHORITY_KEY_DEVICE_ID)){
            return authorityInfoBean.getAuthDeviceIdStatus();
        }else if(statusKey.equals(AUTHORITY_KEY_GPS)){
            return authorityInfoBean.getAuthGpsStatus();
        }else if(statusKey.equals(AUTHORITY_KEY_IMEI_MAC)){
            return authorityInfoBean.getAuthImeiAndMacStatus();
        }else if(statusKey.equals(AUTHORITY_KEY_ANDROID_ID)){
            return authorityInfoBean.getAuthAndroidIdStatus();
        }else if(statusKey.equals(AUTHORITY_KEY_APP_LIST)){
            return authorityInfoBean.getAuthAppListStatus();
        }else if(statusKey.equals(AUTHORITY_KEY_APP_DOWNLOAD)){
            return authorityInfoBean.getAuthAppDownloadStatus();
        }else if(statusKey.equals(AUTHORITY_KEY_APP_PROGRESS)){
            return authorityInfoBean.getAuthAppProgressStatus();
        }else{
            Log.e(TAG, " fstatusKey is null");
            return 0;
        }
    }


    /**
     * Logs all eight authority values on one line; it runs on the UI thread, so when called from a
     * runnable it executes after that runnable has finished.
     */
    private void printPrivateInfoStatus(){
        mActivity = MintegralUnityPluginUtils.getActivity();

        if (mActivity == null) {
            Log.e(TAG, " mActivity is null");
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk = MIntegralSDKFactory.getMIntegralSDK();
                AuthorityInfoBean authorityInfoBean = sdk.userPrivateInfo(mActivity);

                if (authorityInfoBean == null) {
                    Log.e(TAG, " authorityInfoBean is null");
                    return;
                }

                Log.e("PrivateInfoStatus","GenData:"+authorityInfoBean.getAuthGenDataStatus()
                        +" DeviceId:"+authorityInfoBean.getAuthDeviceIdStatus()
                        +" Gps:"+authorityInfoBean.getAuthGpsStatus()
                        +" ImeiAndMac:"+authorityInfoBean.getAuthImeiAndMacStatus()
                        +" AndroidId:"+authorityInfoBean.getAuthAndroidIdStatus()
                        +" AppList:"+authorityInfoBean.getAuthAppListStatus()
                        +" AppDownload:"+authorityInfoBean.getAuthAppDownloadStatus()
                        +" AppProgress:"+authorityInfoBean.getAuthAppProgressStatus());
            }
        });
    }

    /**
     * Set GDPR privacy user level
     */
    public void setConsentStatusInfoType(final int statusType){
        mActivity = MintegralUnityPluginUtils.getActivity();

        if (mActivity == null) {
            Log.e(TAG, " mActivity is null");
            return;
        }

        Log.e("setConsentStatus","statusType "+statusType);

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk = MIntegralSDKFactory.getMIntegralSDK();
                // Only 1 is forwarded as 1; every other value, for example 2 or -1, reaches the
                // SDK as 0.
                if(statusType == 1){
                    sdk.setConsentStatus(mActivity,1);
                }else{
                    sdk.setConsentStatus(mActivity,0);
                }
            }
        });
    }

    /**
     * Get consent status
     */
    public boolean getConsentStatusInfoType(){

        mActivity = MintegralUnityPluginUtils.getActivity();

        if (mActivity == null) {
            Log.e(TAG, " mActivity is null");
            return false;
        }

        // Read on the calling thread; getConsentStatus is called twice, once for the log and once
        // for the returned value.
        sdk = MIntegralSDKFactory.getMIntegralSDK();


        Log.e("getConsentStatus: ",""+sdk.getConsentStatus(mActivity));
        return sdk.getConsentStatus(mActivity);
    }
}
