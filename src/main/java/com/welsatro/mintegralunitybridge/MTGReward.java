/*
 * Wraps one rewarded-video unit for Unity. The constructor creates an MTGRewardVideoHandler on the
 * UI thread and attaches a listener that forwards each video event to the "MintegralManager"
 * object. Load, show and cache clearing are posted to the UI thread and skipped while no handler
 * exists. isReady is the only method that runs on the calling thread.
 */
package com.welsatro.mintegralunitybridge;

import android.app.Activity;
import android.util.Log;

import com.mintegral.msdk.MIntegralConstans;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class MTGReward  {
    private static final String TAG = "MTGReward";
    private Activity mActivity = MintegralUnityPluginUtils.getActivity();
    /**
     * Null until the constructor's runnable runs; every method checks it before use.
     */
    private MTGRewardVideoHandler mTGRewardVideoHandler;

    public MTGReward(final String unitId) {
        if (mActivity == null) {
            Log.e(TAG, " mActivity is null");
        } else {
            // This is a static SDK flag, so setting it affects every handler in the process. It is
            // set on the calling thread before the handler is created.
            MIntegralConstans.IS_DOWANLOAD_FINSH_PLAY = true;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    mTGRewardVideoHandler = new MTGRewardVideoHandler(mActivity, unitId);

                    mTGRewardVideoHandler.setRewardVideoListener(new RewardVideoListener() {
                        @Override
                        public void onLoadSuccess(String placementId) {
                            UnityPlayer.UnitySendMessage("MintegralManager","onRewardedVideoLoadSuccess", placementId);
                        }

                        @Override
                        public void onVideoLoadSuccess(String placementId) {
                            UnityPlayer.UnitySendMessage("MintegralManager","onRewardedVideoLoaded", placementId);
                        }

                        @Override
                        public void onVideoLoadFail(String errorMsg) {
                            UnityPlayer.UnitySendMessage("MintegralManager","onRewardedVideoFailed", errorMsg);
                        }

                        @Override
                        public void onAdShow() {
                            UnityPlayer.UnitySendMessage("MintegralManager","onRewardedVideoShown","");
                        }

                        @Override
                        public void onAdClose(boolean isCompleteView,String rewardName,float rewardAmount) {
                            // Unity gets {"rewardName","rewardAmount","converted"} with every
                            // value as a string. A full view with amount 10 sends "10.0" and "1";
                            // an incomplete view sends "0".
                            JSONObject jsonItem = new JSONObject();
                            try {
                                jsonItem.put("rewardName",rewardName);
                                jsonItem.put("rewardAmount",""+rewardAmount);
                                if(isCompleteView){
                                    jsonItem.put("converted", "1");
                                }else {
                                    jsonItem.put("converted", "0");
                                }
                            }catch (JSONException e1){
                                e1.printStackTrace();
                            }
                            UnityPlayer.UnitySendMessage("MintegralManager","onRewardedVideoClosed", jsonItem.toString());
                        }

                        @Override
                        public void onShowFail(String errorMsg) {
                            UnityPlayer.UnitySendMessage("MintegralManager","onRewardedVideoShownFailed", errorMsg);
                        }

                        @Override
                        public void onVideoAdClicked(String placementId) {
                            UnityPlayer.UnitySendMessage("MintegralManager","onRewardedVideoClicked", placementId);
                        }

                        @Override
                        public void onEndcardShow(String placementId) {
                            UnityPlayer.UnitySendMessage("MintegralManager","onRewardedVideoEndCardShowSuccess", placementId);
                        }

                        @Override
                        public void onVideoComplete(String placementId) {
                            UnityPlayer.UnitySendMessage("MintegralManager","onRewardedVideoPlayCompleted", placementId);
                        }
                    });
                }
            });
        }
    }

    /**
     * rewardId and userId go unchanged to the handler's show; the result comes back through
     * onAdShow or onShowFail.
     */
    public void showRewardView(final String rewardId,final String userId) {
        if (mActivity == null) {
            Log.e(TAG, " mActivity is null");
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mTGRewardVideoHandler!=null){
                        mTGRewardVideoHandler.show(rewardId,userId);
                    }
                }
            });
        }
    }

    public void loadRewardView() {
        if (mActivity == null) {
            Log.e(TAG, " mActivity is null");
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mTGRewardVideoHandler != null) {
                        mTGRewardVideoHandler.load();
                    }
                }
            });
        }
    }

    /**
     * Clears the handler's cached videos; this runs after any load or show that was posted
     * earlier.
     */
    public void cleanRewardView() {
        if (mActivity == null) {
            Log.e(TAG, " mActivity is null");
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mTGRewardVideoHandler != null) {
                        mTGRewardVideoHandler.clearVideoCache();
                    }
                }
            });
        }
    }

    /**
     * Reads the handler directly on the calling thread rather than through runOnUiThread, so it
     * returns false until the constructor's runnable has created the handler.
     */
    public boolean isReady(){
        return mTGRewardVideoHandler!=null ? mTGRewardVideoHandler.isReady() : false;
    }
}
