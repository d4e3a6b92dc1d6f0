/*
 * Bridges script callbacks from the interactive ad page to the hosting container activity and the
 * SDK core. The constructor records the creation time and whether the video URL starts with
 * "http"; onStart uses both in its start-cost and rendered reports. The activity is held weakly
 * and fetched through get() in each callback. onStop sends the rewarded-end event only for its
 * first call, and can itself complete the ad and verify the reward when the offer is rewarded by
 * its last state.
 */
package com.fennora.sdk.sen.ive;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.fennora.sdk.model.AdEventData;
import com.fennora.sdk.sen.CapLimiter;
import com.fennora.sdk.sen.SenSdkCore;
import com.fennora.sdk.sen.WebViewContainerActivity;
import com.fennora.sdk.sen.video.VideoController;
import com.fennora.sdk.utils.EventTracker;
import com.fennora.sdk.utils.PingUtil;

import java.lang.ref.WeakReference;

public class IveJsInterface extends VideoController {

	/**
	 * When true, a stop that arrives before completion marks the ad completed and, unless showType
	 * is 2, sends reward verification.
	 */
	private boolean rewardedByLastState;
	private boolean isHttpUrl;
	private long createTime;
	private final String logTag = "IVEJsInterface";
	private int progress = 0;
	private boolean stopReported = false;

	public IveJsInterface(WebViewContainerActivity activity, String campaignId, String offerId, String videoUrl, String placementId,
						  String amount, String unit, String clickUrl, String appstoreUrl, String impressionUrl,
						  String sessionId, String oldSessionId, boolean rewardedByLastState, int showType, long clickOffset) {

		this.campaignId = campaignId;
		this.offerId = offerId;
		this.sessionId = sessionId;
		this.oldSessionId = oldSessionId;
		this.placementId = placementId;
		this.unit = unit;
		this.amount = amount;
		this.videoUrl = videoUrl;
		this.impressionUrl = impressionUrl;
		this.activityRef = new WeakReference<WebViewContainerActivity>(activity);
		this.clickUrl = clickUrl;
		this.appstoreUrl = appstoreUrl;
		this.rewardedByLastState = rewardedByLastState;
		// videoUrl must not be null here; the check is case sensitive, so a URL starting with
		// "HTTP" gives false.
		if (videoUrl.startsWith("http")) {
			isHttpUrl = true;
		} else {
			isHttpUrl = false;
		}
		// Baseline for onStart's elapsed times: created at t and started at t + 1500 ms reports
		// 1500 in both the cost and rendered reports.
		this.createTime = System.currentTimeMillis();
		this.showType = showType;
		this.clickOffset = clickOffset;
		if (activityRef != null && activityRef.get() != null) {
			// The begin event carries zero elapsed time and is paired with IVEStartCostTime_Suc in
			// onStart.
			EventTracker.getInstance(activityRef.get()).reportApiCost("IVEStartCostTime_Begin",
					0L, campaignId + "");
		}
	}

	@JavascriptInterface
	public void onInit() {

	}

	@JavascriptInterface
	public void onStart() {
		if (activityRef != null && activityRef.get() != null) {
			// Counts this show against the campaign cap, then reveals the end card controls,
			// starts the countdown from the activity's paid count time, hides the loading view and
			// resumes media.
			CapLimiter.recordShow(activityRef.get(), campaignId);
			activityRef.get().showEndcardControls();
			activityRef.get().bindCountDownListener(-1, activityRef.get().paidCountTime);
			activityRef.get().hideLoadingView();
			activityRef.get().resumeMedia();
		}

		if (activityRef != null && activityRef.get() != null) {
			EventTracker.getInstance(activityRef.get()).reportApiCost("IVEStartCostTime_Suc",
					System.currentTimeMillis() - createTime, campaignId + "");
		}
		SenSdkCore.getInstance().onRewardedStart(placementId);

		// The rendered report reuses the time since construction as its render cost and attaches
		// the current ping status and address.
		SenSdkCore.getInstance().reportRendered(placementId, campaignId, offerId, impressionUrl, "1",
				System.currentTimeMillis() - createTime,isHttpUrl,false, showType, videoType, sessionId,oldSessionId, PingUtil.isPingSuccess(),PingUtil.getPingAddress(),clickOffset,"","","");
	    playStartTime = System.currentTimeMillis();
	}

	@Override
	@JavascriptInterface
	public void onProgress(int currentTime, int duration) {
		// Keeps only the most recent position reported by the page.
		this.progress = currentTime;
	}

	@Override
	@JavascriptInterface
	public void onStop() {
        if (activityRef != null && activityRef.get() != null) {
	    	// Runs on every stop call, including repeats, before the once-only guard below.
	    	activityRef.get().setCanReward(true);
        }
    	// A repeated stop call skips the end report and any automatic completion.
    	if (!stopReported) {
    		stopReported = true;


			SenSdkCore.getInstance().onRewardedEnd(placementId);
			// The page stopped before the ad was completed: when the offer is rewarded by its last state, the stop completes it and rewards
    		if (!activityRef.get().isCompleted() && rewardedByLastState) {
    			// autoClosed is sent with later download click reports, marking clicks that follow
    			// an automatic completion.
    			autoClosed = true;
    			activityRef.get().markCompleted();
    			// With show type 2 the ad is marked completed but no reward verification is sent.
    			if (showType != 2) {
    				SenSdkCore.getInstance().onRewardedVerified(placementId, amount, unit, campaignId, offerId, sessionId,oldSessionId,false, showType, videoType, "-1", "-1", "-1", "-1");
    			}
    		}
    	}
	}

	@Override
	@JavascriptInterface
	public void onError() {
		if (activityRef != null && activityRef.get() != null) {
			// Closes playback and reports the close when the activity is still present.
			activityRef.get().closeAdPlayback();
			activityRef.get().reportPlayClosed();
		}

	}

	@Override
	@JavascriptInterface
	public void doDownloadAction() {
		// The jump URL stays empty when the activity is gone or finishing, and is reported that
		// way.
		String jumpUrl = "";
		if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
			jumpUrl = activityRef.get().getJumpUrl();
		}
		AdEventData eventData = null;
		String costTime = "";
		// instanceof is false for a cleared reference, so costTime stays empty and eventData stays
		// null.
		if (activityRef.get() instanceof WebViewContainerActivity) {
			costTime = activityRef.get().getCurrentCostValue() + "";
			eventData = activityRef.get().buildEventInfo();
		}

		SenSdkCore.getInstance().reportDownloadClick("", placementId, campaignId, offerId,
				clickUrl, appstoreUrl, videoType, "2", jumpUrl, "1", false, showType, sessionId, oldSessionId, autoClosed, costTime, eventData);
	}

	@Override
	@JavascriptInterface
	public void doCloseAction() {

	}

	@Override
	@JavascriptInterface
	public void doEvent(String action) {
		TextUtils.isEmpty(action);
	}

	@Override
	@JavascriptInterface
	public void doLog(String msg) {
		Log.i(logTag, "LOG --> " + msg);
    }



	private String campaignId;
	private String offerId;
    private String impressionUrl;
    private int showType;
    private String sessionId;
    /**
     * Stays -1 in this class and is passed as is to the rendered, reward and click reports.
     */
    private int videoType = -1;
    private long clickOffset;
    private String oldSessionId;
    private String clickUrl;
    private String placementId;
    private String unit;
    private String amount;
    private String appstoreUrl;
    private String videoUrl;
    private boolean autoClosed = false;
    private boolean paused = false;
    private long playStartTime;
    private WeakReference<WebViewContainerActivity> activityRef ;

}
