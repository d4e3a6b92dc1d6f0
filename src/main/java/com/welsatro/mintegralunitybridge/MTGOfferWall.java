/*
 * Drives an offer wall through the SDK's MTGOfferWallHandler, which is reached only through
 * reflection. The constructor fills a property map, constructs the handler with the application
 * context and attaches a listener that turns each wall event into a UnitySendMessage call to
 * "MintegralManager". loadOfferwall, showOfferwall and queryOfferwallRewards then look up the
 * handler's methods by name and invoke them. Every step runs in a runnable posted with
 * runOnUiThread, so calls take effect in the order made and after the constructor's setup.
 * Reflection and SDK exceptions are caught and printed, so a missing class or method turns a call
 * into a no-op apart from a stack trace.
 */
package com.welsatro.mintegralunitybridge;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.mintegral.msdk.out.MTGOfferWallRewardListener;
import com.mintegral.msdk.out.OfferWallListener;
import com.mintegral.msdk.out.OfferWallRewardInfo;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MTGOfferWall {
    private static final String TAG = "MVOfferWall";
    /**
     * When this is null, every method only logs an error.
     */
    private Activity mActivity = MintegralUnityPluginUtils.getActivity();
    /**
     * Set only after the handler is constructed; it stays null if forName, getConstructor or
     * newInstance fails.
     */
    private Object offerWallHandler = null;
    /**
     * Can end up non-null while offerWallHandler stays null, if forName succeeds but construction
     * fails. That is why show and load check both.
     */
    private Class clazz_offerwall = null;
    /**
     * offerwallReward may be null or empty, which selects built-in button and warning texts.
     * Otherwise it must be a JSON object whose "leftButtonTitle", "rightButtonTitle" and
     * "alertContent" strings fill those texts.
     */
    public MTGOfferWall(final String unitId,final String userId,final String categoryType, final String offerwallReward) {
        if (mActivity == null) {
            Log.e("MTGOfferWall", " mActivity is null");
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, Object> properties = new HashMap<String, Object>();
                    properties.put("unit_id", unitId);
                    properties.put("offerwall_user_id", userId);
                    properties.put("catetory", categoryType);

                    // These appearance values are the same for every handler; only the texts below
                    // depend on the arguments.
                    properties.put("offerwall_backgroud_color", Color.parseColor("#ffffff"));
                    properties.put("offerwall_text", "MobistaOfferWall");
                    properties.put("offerwall_title_font_color", Color.parseColor("#00ff00"));
                    properties.put("offerwall_font_size", 50);
                    properties.put("offerwall_foint_typeface", 2);
                    properties.put("open_warn", true);
                    try {
                        if(!TextUtils.isEmpty(offerwallReward)) {
                            JSONObject objects = new JSONObject(offerwallReward);
                            // optString returns "" for a missing key, so an absent title becomes
                            // an empty text rather than falling back to the defaults.
                            properties.put("offerwall_reward_video_stop_text", objects.optString("leftButtonTitle"));
                            properties.put("offerwall_reward_video_resume_text", objects.optString("rightButtonTitle"));
                            properties.put("offerwall_reward_video_wanr_text", objects.optString("alertContent"));
                        }else{
                            properties.put("offerwall_reward_video_stop_text","关闭");
                            properties.put("offerwall_reward_video_resume_text","继续看");
                            properties.put("offerwall_reward_video_wanr_text","不要关闭好么");
                        }
                    }catch (JSONException e1){
                        // A malformed offerwallReward skips all three text keys, but construction
                        // continues below.
                        e1.printStackTrace();
                    }

                    try {
                        // handler is created by reflection
                        clazz_offerwall = Class.forName("com.mintegral.msdk.out.MTGOfferWallHandler");

                        Constructor constructor_offerwall = clazz_offerwall.getConstructor(Context.class, Map.class);
                        offerWallHandler = constructor_offerwall.newInstance(mActivity.getApplicationContext(), properties);
                        // If the handler was built but this lookup or invoke fails, the handler
                        // exists without a listener, so load and show still run but Unity receives
                        // no callbacks.
                        Method setOfferWallListener = clazz_offerwall.getMethod("setOfferWallListener", OfferWallListener.class);
                        setOfferWallListener.invoke(offerWallHandler, new OfferWallListener() {
                            @Override
                            public void onOfferWallLoadSuccess() {
                                UnityPlayer.UnitySendMessage("MintegralManager","onOfferWallLoaded","");
                            }

                            @Override
                            public void onOfferWallLoadFail(String error) {
                                UnityPlayer.UnitySendMessage("MintegralManager","onOfferWallFailed", error);
                            }

                            @Override
                            public void onOfferWallOpen() {
                                UnityPlayer.UnitySendMessage("MintegralManager","onOfferWallShown","");
                            }

                            @Override
                            public void onOfferWallShowFail(String error) {
                                UnityPlayer.UnitySendMessage("MintegralManager","onOfferWallShownFailed", error);
                            }

                            @Override
                            public void onOfferWallClose() {
                                UnityPlayer.UnitySendMessage("MintegralManager","onOfferWallClosed","");
                            }

                            @Override
                            public void onOfferWallCreditsEarned(String rewardName, int rewardAmount) {

                                // Wraps the single credit event in a one-item array, giving it the
                                // same [{"rewardName":...,"rewardAmount":"..."}] shape that
                                // queryOfferwallRewards sends. The amount is sent as a string, so
                                // 5 becomes "5".
                                JSONArray jsonArray = new JSONArray();
                                try {
                                    JSONObject jsonItem = new JSONObject();
                                    jsonItem.put("rewardName", rewardName);
                                    jsonItem.put("rewardAmount", ""+rewardAmount);
                                    jsonArray.put(jsonItem);
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                                UnityPlayer.UnitySendMessage("MintegralManager","onOfferWallEarnedImmediately", jsonArray.toString());
                            }

                            @Override
                            public void onOfferWallAdClick() {
                                UnityPlayer.UnitySendMessage("MintegralManager","onOfferWallDidClick","");
                            }
                        });
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

            });
        }
    }

    /**
     * Does nothing unless the constructor's reflective setup produced both the class and the
     * handler; the outcome reaches Unity through onOfferWallOpen or onOfferWallShowFail.
     */
    public void showOfferwall() {
        if (mActivity == null) {
            Log.e("MTGOfferWall", " mActivity is null");
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(clazz_offerwall!=null && offerWallHandler!=null) {
                        try{
                            Method show = clazz_offerwall.getMethod("show");
                            show.invoke(offerWallHandler);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Asks the handler for reward info and forwards it to Unity as one JSON array.
     */
    public void queryOfferwallRewards(){
        if (mActivity == null) {
            Log.e("MTGOfferWall", " mActivity is null");
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                   // A null class or handler makes getMethod or invoke throw a
                   // NullPointerException, which the surrounding catch absorbs, so the call then
                   // does nothing.
                   Method queryOfferWallRewards = clazz_offerwall.getMethod("queryOfferWallRewards", MTGOfferWallRewardListener.class);
                        queryOfferWallRewards.invoke(offerWallHandler, new MTGOfferWallRewardListener() {
                            @Override
                            public void responseRewardInfo(List<OfferWallRewardInfo> rewardInfoList) {
                                // A null or empty list sends no message, so Unity hears nothing
                                // when there are no rewards.
                                if (rewardInfoList != null && rewardInfoList.size() > 0) {
                                    JSONArray jsonArray = new JSONArray();
                                    try {
                                    for(OfferWallRewardInfo info : rewardInfoList){
                                        JSONObject jsonItem = new JSONObject();
                                        jsonItem.put("rewardName", info.getRewardName());
                                        jsonItem.put("rewardAmount", ""+info.getRewardAmount());
                                        jsonArray.put(jsonItem);
                                    }
                                    }catch (JSONException e){
                                       e.printStackTrace();
                                    }
                                    // Sent once per response, after all items. A JSON error
                                    // partway sends only the items added before it.
                                    UnityPlayer.UnitySendMessage("MintegralManager","onOfferWallNotifyCreditsEarnedAfterQuery", jsonArray.toString());
                                }
                        }
                    });
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * Unity learns the result through onOfferWallLoaded or onOfferWallFailed.
     */
    public void loadOfferwall() {
        if (mActivity == null) {
            Log.e("MTGOfferWall", " mActivity is null");
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(clazz_offerwall!=null && offerWallHandler!=null) {
                        try {
                            Method load = clazz_offerwall.getMethod("load");
                            load.invoke(offerWallHandler);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }
}
