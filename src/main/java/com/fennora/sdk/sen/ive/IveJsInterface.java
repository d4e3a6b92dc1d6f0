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

	private boolean closeOnStop;
	private boolean isHttpUrl;
	private long createTime;
	private final String logTag = "IVEJsInterface";
	private int progress = 0;
	private boolean stopReported = false;

	public IveJsInterface(WebViewContainerActivity activity, String adId, String unitId, String url, String placement,
						  String campaign, String sourceType, String title, String description, String sessionId,
						  String offerId, String requestId, boolean closeOnStop, int displayMode, long offerTime) {

		this.adId = adId;
		this.unitId = unitId;
		this.offerId = offerId;
		this.requestId = requestId;
		this.placement = placement;
		this.sourceType = sourceType;
		this.campaign = campaign;
		this.url = url;
		this.sessionId = sessionId;
		this.activityRef = new WeakReference<WebViewContainerActivity>(activity);
		this.title = title;
		this.description = description;
		this.closeOnStop = closeOnStop;
		if (url.startsWith("http")) {
			isHttpUrl = true;
		} else {
			isHttpUrl = false;
		}
		this.createTime = System.currentTimeMillis();
		this.displayMode = displayMode;
		this.offerTime = offerTime;
		if (activityRef != null && activityRef.get() != null) {
			EventTracker.getInstance(activityRef.get()).reportApiCost("IVEStartCostTime_Begin",
					0L, adId + "");
		}
	}

	@JavascriptInterface
	public void onInit() {

	}

	@JavascriptInterface
	public void onStart() {
		if (activityRef != null && activityRef.get() != null) {
			CapLimiter.recordShow(activityRef.get(), adId);
			activityRef.get().showEndcardControls();
			activityRef.get().bindCountDownListener(-1, activityRef.get().paidCountTime);
			activityRef.get().hideLoadingView();
			activityRef.get().resumeMedia();
		}

		if (activityRef != null && activityRef.get() != null) {
			EventTracker.getInstance(activityRef.get()).reportApiCost("IVEStartCostTime_Suc",
					System.currentTimeMillis() - createTime, adId + "");
		}
		SenSdkCore.getInstance().onRewardedStart(placement);

		SenSdkCore.getInstance().reportRewardEnd(placement, adId, unitId, sessionId, "1",
				System.currentTimeMillis() - createTime,isHttpUrl,false, displayMode, resultCode, offerId,requestId, PingUtil.isPingSuccess(),PingUtil.getPingAddress(),offerTime,"","","");
	    playStartTime = System.currentTimeMillis();
	}

	@Override
	@JavascriptInterface
	public void onProgress(int currentTime, int duration) {
		this.progress = currentTime;
	}

	@Override
	@JavascriptInterface
	public void onStop() {
        if (activityRef != null && activityRef.get() != null) {
	    	activityRef.get().setCanReward(true);
        }
    	if (!stopReported) {
    		stopReported = true;


			SenSdkCore.getInstance().onRewardedEnd(placement);
			// The page stopped before the ad was completed: close it automatically
    		if (!activityRef.get().isCompleted() && closeOnStop) {
    			autoClosed = true;
    			activityRef.get().markCompleted();
    			if (displayMode != 2) {
    				SenSdkCore.getInstance().onRewardedVerified(placement, campaign, sourceType, adId, unitId, offerId,requestId,false, displayMode, resultCode, "-1", "-1", "-1", "-1");
    			}
    		}
    	}
	}

	@Override
	@JavascriptInterface
	public void onError() {
		if (activityRef != null && activityRef.get() != null) {
			activityRef.get().closeAdPlayback();
			activityRef.get().reportPlayClosed();
		}

	}

	@Override
	@JavascriptInterface
	public void doDownloadAction() {
		String serverRequestId = "";
		if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
			serverRequestId = activityRef.get().getServerRequestId();
		}
		AdEventData eventData = null;
		String costTime = "";
		if (activityRef.get() instanceof WebViewContainerActivity) {
			costTime = activityRef.get().getCurrentCostValue() + "";
			eventData = activityRef.get().buildEventInfo();
		}

		SenSdkCore.getInstance().reportRewardClose("", placement, adId, unitId,
				title, description, resultCode, "2", serverRequestId, "1", false, displayMode, offerId, requestId, autoClosed, costTime, eventData);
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



	private String adId;
	private String unitId;
    private String sessionId;
    private int displayMode;
    private String offerId;
    private int resultCode = -1;
    private long offerTime;
    private String requestId;
    private String title;
    private String placement;
    private String sourceType;
    private String campaign;
    private String description;
    private String url;
    private boolean autoClosed = false;
    private boolean paused = false;
    private long playStartTime;
    private WeakReference<WebViewContainerActivity> activityRef ;

}
