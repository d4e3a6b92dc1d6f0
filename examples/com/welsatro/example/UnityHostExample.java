/*
 * Drives the ad bridge from Java the way the C# side would, inside a Robolectric test. It sets the
 * game's activity and starts the SDK, then sets privacy switches and reads them back. After that
 * it runs a native ad, a rewarded video and an offer wall one after another. Inputs come from
 * unity.* system properties with fixed defaults, and results show only as printed lines.
 */
package com.welsatro.example;

import android.app.Activity;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;
import com.welsatro.mintegralunitybridge.MTGNative;
import com.welsatro.mintegralunitybridge.MTGOfferWall;
import com.welsatro.mintegralunitybridge.MTGReward;
import com.welsatro.mintegralunitybridge.UnityAndroidBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does Unity's part for the Mintegral bridge: sets the activity the game runs in, calls each job as the
 * C# side would; the UnityPlayer stand-in prints each message that comes back to the "MintegralManager" object.
 * Run: mvn test -Dtest=UnityHostExample   (inputs may be given as -Dunity.appId=... etc.)
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /**
     * Each input falls back to the shown default when its unity.* property is not set. TEMPLATES
     * and REWARD_TEXTS are JSON strings passed as they stand to the constructors below.
     */
    private static final String APP_ID = System.getProperty("unity.appId", "app-1");
    private static final String APP_KEY = System.getProperty("unity.appKey", "key-1");
    private static final String UNIT_ID = System.getProperty("unity.unitId", "unit-1");
    private static final String USER_ID = System.getProperty("unity.userId", "player1");
    private static final String TEMPLATES = System.getProperty("unity.templates", "{\"objects\":[{\"templateType\":2,\"adsNum\":2}]}");
    private static final String REWARD_TEXTS = System.getProperty("unity.rewardTexts",
            "{\"leftButtonTitle\":\"Close\",\"rightButtonTitle\":\"Go on\",\"alertContent\":\"Watch to the end for the reward\"}");

    @Test
    public void run() {
        // Set before any bridge object is created, so every call below runs with this activity as
        // UnityPlayer.currentActivity.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

        System.out.println("== start the ad SDK");
        UnityAndroidBridge bridge = new UnityAndroidBridge();
        bridge.initApplication(APP_ID, APP_KEY);

        System.out.println("== privacy");
        bridge.showUserPrivateInfoTips();
        bridge.setUserPrivateInfoType("authority_gps", "ON");
        bridge.setUserPrivateInfoType("authority_device_id", "OFF");
        bridge.setConsentStatusInfoType(1);
        // Reading the switches back right after setting them shows whether gps ON, device_id OFF
        // and consent 1 were kept.
        System.out.println("gps=" + bridge.getAuthPrivateInfoStatus("authority_gps")
                + " device_id=" + bridge.getAuthPrivateInfoStatus("authority_device_id")
                + " consent=" + bridge.getConsentStatusInfoType());

        System.out.println("== native ads");
        MTGNative nativeAd = new MTGNative(UNIT_ID, "", "0", TEMPLATES);
        nativeAd.preloadNative(UNIT_ID, "", "0", TEMPLATES);
        nativeAd.loadNative();
        // Registers a 300 by 200 rectangle at 0,0 under id "0"; unRegisterView below drops it by
        // the same id.
        nativeAd.registerView(0, 0, 300, 200, "0");
        // The player taps the ad area Unity drew under the registered rectangle.
        ViewGroup content = UnityPlayer.currentActivity.findViewById(android.R.id.content);
        // The last child of the content view is the one added most recently, and it receives the
        // tap.
        content.getChildAt(content.getChildCount() - 1).performClick();
        nativeAd.unRegisterView("0");

        System.out.println("== rewarded video");
        MTGReward reward = new MTGReward(UNIT_ID);
        reward.loadRewardView();
        // isReady is read right after the load call returns and before the show.
        System.out.println("isReady=" + reward.isReady());
        reward.showRewardView("1", USER_ID);
        reward.cleanRewardView();

        System.out.println("== offer wall");
        MTGOfferWall wall = new MTGOfferWall(UNIT_ID, USER_ID, "0", REWARD_TEXTS);
        wall.loadOfferwall();
        wall.showOfferwall();
        wall.queryOfferwallRewards();
    }
}
