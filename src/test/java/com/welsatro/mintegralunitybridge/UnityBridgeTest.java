/*
 * Tests the Unity bridge classes UnityAndroidBridge, MTGNative, MTGReward and MTGOfferWall, called
 * as Unity's script side calls them. Results are read from UnityPlayer.messages, a static list in
 * which each entry is an array of target object, method and payload; sent() keeps the payloads for
 * MintegralManager in order. setUp points UnityPlayer.currentActivity at a fresh activity and
 * clears the message list, because both are static and carry over between tests. SDK-side state is
 * read through getters and, for the offer wall, through reflection on its private handler.
 */
package com.welsatro.mintegralunitybridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mintegral.msdk.base.common.net.Aa;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.MTGOfferWallHandler;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The bridge as Unity's C# side calls it, with the Unity and SDK stand-ins behind it. */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
    /**
     * One template of type 2 asking for two ads, so each native load yields two objects.
     */
    private static final String TEMPLATES = "{\"objects\":[{\"templateType\":2,\"adsNum\":2}]}";
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The bridge classes reach the activity through this static field; the last test sets it
        // to null to take the no-activity path.
        UnityPlayer.currentActivity = activity;
        UnityPlayer.messages.clear();
    }

    /** Payloads sent to MintegralManager.method, in order. */
    private static List<String> sent(String method) {
        // Keeps send order, so index 0 is the first such message.
        List<String> out = new ArrayList<>();
        for (String[] m : UnityPlayer.messages) {
            if ("MintegralManager".equals(m[0]) && method.equals(m[1])) {
                out.add(m[2]);
            }
        }
        return out;
    }

    @Test
    public void initApplicationInitsSdkWithIdAndKeyAndSetsChannel() {
        new UnityAndroidBridge().initApplication("app-u1", "key-u1");
        Map<String, String> config = MIntegralSDKFactory.getMIntegralSDK().getConfig();
        assertEquals("app-u1", config.get("appId"));
        assertEquals("key-u1", config.get("appKey"));
        // The channel string is compared as an exact literal.
        assertEquals("Y+H6DFttYrPQYcIe+F2F+F5/Hv==", Aa.getChannel());
    }

    @Test
    public void privacyTipsPermissionsAndConsent() {
        UnityAndroidBridge bridge = new UnityAndroidBridge();
        bridge.initApplication("app", "key");
        bridge.showUserPrivateInfoTips();
        // One message with the literal payload "YSE".
        assertEquals(List.of("YSE"), sent("onShowUserInfoTips"));

        bridge.setUserPrivateInfoType("authority_gps", "ON");
        bridge.setUserPrivateInfoType("authority_device_id", "ON");
        assertEquals(1, bridge.getAuthPrivateInfoStatus("authority_gps"));
        // Only the exact upper-case "ON" turns a key on; "on" switches gps back to 0 while
        // device_id stays 1.
        bridge.setUserPrivateInfoType("authority_gps", "on");
        assertEquals(0, bridge.getAuthPrivateInfoStatus("authority_gps"));
        assertEquals(1, bridge.getAuthPrivateInfoStatus("authority_device_id"));

        // 1 reads back as true and 2 as false.
        bridge.setConsentStatusInfoType(1);
        assertTrue(bridge.getConsentStatusInfoType());
        bridge.setConsentStatusInfoType(2);
        assertFalse(bridge.getConsentStatusInfoType());
    }

    @Test
    public void nativeLoadIndexesClickAndViewRegistration() throws Exception {
        MTGNative nativeAd = new MTGNative("u3", "fb", "cat", TEMPLATES);
        nativeAd.loadNative();
        nativeAd.loadNative();
        List<String> loaded = sent("onNativeLoaded");
        assertEquals(2, loaded.size());
        JSONArray second = new JSONObject(loaded.get(1)).getJSONArray("objects");
        // Indexes keep counting across loads, 0 and 1 then 2 and 3; dataTemplate repeats the
        // template type as a string.
        assertEquals("2", second.getJSONObject(0).getString("index"));
        assertEquals("3", second.getJSONObject(1).getString("index"));
        assertEquals("2", second.getJSONObject(0).getString("dataTemplate"));
        // adId of the second object of the first load, the one with index 1, which the view
        // registered under "1" is matched against below.
        String adId = new JSONObject(loaded.get(0)).getJSONArray("objects").getJSONObject(1).getString("adId");

        ViewGroup content = activity.findViewById(android.R.id.content);
        int before = content.getChildCount();
        nativeAd.registerView(10, 20, 30, 40, "1");
        // The registered view is appended after the content frame's existing children; the first
        // three numbers become left margin, top margin and width.
        View area = content.getChildAt(before);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) area.getLayoutParams();
        assertEquals(10, lp.leftMargin);
        assertEquals(20, lp.topMargin);
        assertEquals(30, lp.width);

        area.performClick();
        // One click sends both a click message and a redirection-start message naming the same ad.
        assertEquals(adId, new JSONObject(sent("onNativeDidClick").get(0)).getString("adId"));
        assertEquals(adId, new JSONObject(sent("onNativeRedirectionStart").get(0)).getJSONObject("campaign").getString("adId"));

        nativeAd.unRegisterView("1");
        // Unregistering detaches the view and brings the child count back to what it was.
        assertNull(area.getParent());
        assertEquals(before, content.getChildCount());
    }

    @Test
    public void nativeWithMalformedTemplatesReportsLoadFailure() {
        // Unparseable templates send one failure and no load message.
        new MTGNative("u3", "fb", "cat", "{not json").loadNative();
        assertEquals(1, sent("onNativeFailed").size());
        assertTrue(sent("onNativeLoaded").isEmpty());
    }

    @Test
    public void rewardedVideoLoadShowAndClose() throws Exception {
        MTGReward reward = new MTGReward("u4");
        // Not ready until a load succeeds.
        assertFalse(reward.isReady());
        reward.loadRewardView();
        assertEquals(List.of("u4"), sent("onRewardedVideoLoadSuccess"));
        assertEquals(List.of("u4"), sent("onRewardedVideoLoaded"));
        assertTrue(reward.isReady());

        // The whole show runs within this call: shown, play completed, then closed with the given
        // reward name, amount "1.0" and converted "1".
        reward.showRewardView("gold", "player");
        assertEquals(1, sent("onRewardedVideoShown").size());
        assertEquals(List.of("u4"), sent("onRewardedVideoPlayCompleted"));
        JSONObject closed = new JSONObject(sent("onRewardedVideoClosed").get(0));
        assertEquals("gold", closed.getString("rewardName"));
        assertEquals("1.0", closed.getString("rewardAmount"));
        assertEquals("1", closed.getString("converted"));

        reward.loadRewardView();
        // Cleaning after a load drops readiness again.
        reward.cleanRewardView();
        assertFalse(reward.isReady());
    }

    @Test
    public void offerWallLoadShowCreditsAndQuery() throws Exception {
        MTGOfferWall wall = new MTGOfferWall("u5", "player", "cat",
                "{\"leftButtonTitle\":\"Stop\",\"rightButtonTitle\":\"Resume\",\"alertContent\":\"Sure?\"}");
        // The constructor turns the user id and the JSON button texts into handler properties; the
        // key spelled "wanr" holds alertContent.
        Map<String, Object> props = properties(wall);
        assertEquals("player", props.get("offerwall_user_id"));
        assertEquals("Stop", props.get("offerwall_reward_video_stop_text"));
        assertEquals("Sure?", props.get("offerwall_reward_video_wanr_text"));

        wall.loadOfferwall();
        wall.showOfferwall();
        assertEquals(1, sent("onOfferWallLoaded").size());
        assertEquals(1, sent("onOfferWallShown").size());
        assertEquals(1, sent("onOfferWallClosed").size());
        // The credit arrives as a JSON array; its first item names "coins" and amount "1".
        JSONObject credit = new JSONArray(sent("onOfferWallEarnedImmediately").get(0)).getJSONObject(0);
        assertEquals("coins", credit.getString("rewardName"));
        assertEquals("1", credit.getString("rewardAmount"));

        wall.queryOfferwallRewards();
        // Two queries give one notify message carrying the same credit as before, so a credit is
        // not reported twice.
        wall.queryOfferwallRewards();
        List<String> queried = sent("onOfferWallNotifyCreditsEarnedAfterQuery");
        assertEquals(1, queried.size());
        assertEquals(credit.toString(), new JSONArray(queried.get(0)).getJSONObject(0).toString());
    }

    @Test
    public void offerWallRewardTextsDefaultWhenEmptyAndNoneWhenMalformed() throws Exception {
        // An empty texts argument gives the built-in default texts.
        Map<String, Object> defaults = properties(new MTGOfferWall("u5", "player", "cat", ""));
        assertEquals("关闭", defaults.get("offerwall_reward_video_stop_text"));
        assertEquals("继续看", defaults.get("offerwall_reward_video_resume_text"));
        assertEquals("不要关闭好么", defaults.get("offerwall_reward_video_wanr_text"));

        // Malformed JSON sets no text keys at all, yet loading still works.
        MTGOfferWall malformed = new MTGOfferWall("u5", "player", "cat", "{oops");
        Map<String, Object> none = properties(malformed);
        assertFalse(none.containsKey("offerwall_reward_video_stop_text"));
        assertFalse(none.containsKey("offerwall_reward_video_wanr_text"));
        malformed.loadOfferwall();
        assertEquals(1, sent("onOfferWallLoaded").size());
    }

    @Test
    public void unknownPrivacyKeyReadsZero() {
        UnityAndroidBridge bridge = new UnityAndroidBridge();
        // Turning on authority_all_info turns on another key such as applist, while all_info
        // itself reads 0, like a key that does not exist.
        bridge.setUserPrivateInfoType("authority_all_info", "ON");
        assertEquals(1, bridge.getAuthPrivateInfoStatus("authority_applist"));
        assertEquals(0, bridge.getAuthPrivateInfoStatus("authority_all_info"));
        assertEquals(0, bridge.getAuthPrivateInfoStatus("authority_nonexistent"));
    }

    @Test
    public void withoutActivityNothingRunsAndGettersGiveDefaults() {
        // With no activity every call does nothing: no messages, not ready, and getters return 0
        // and false.
        UnityPlayer.currentActivity = null;
        UnityAndroidBridge bridge = new UnityAndroidBridge();
        bridge.showUserPrivateInfoTips();
        assertEquals(0, bridge.getAuthPrivateInfoStatus("authority_gps"));
        assertFalse(bridge.getConsentStatusInfoType());

        MTGNative nativeAd = new MTGNative("u", "fb", "cat", TEMPLATES);
        MTGReward reward = new MTGReward("u");
        MTGOfferWall wall = new MTGOfferWall("u", "player", "cat", "");
        nativeAd.loadNative();
        reward.loadRewardView();
        wall.loadOfferwall();
        wall.queryOfferwallRewards();
        assertFalse(reward.isReady());
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> properties(MTGOfferWall wall) throws Exception {
        Field f = MTGOfferWall.class.getDeclaredField("offerWallHandler");
        f.setAccessible(true);
        return ((MTGOfferWallHandler) f.get(wall)).getProperties();
    }
}
