/*
 * Bridges the player page's JavaScript calls to the hosting container activity and the SDK core.
 * Each callback first fetches the activity from a weak reference and does nothing once it is gone.
 * The started and stopped flags let the start and end sequences run once each, however often the
 * page reports them. doDownloadAction passes stopped along, so a click carries whether the video
 * had ended. createTime, taken at construction, yields the delay reported when playback starts.
 */
package com.fennora.sdk.sen.video;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.fennora.sdk.sen.CapLimiter;
import com.fennora.sdk.sen.SenSdkCore;
import com.fennora.sdk.sen.WebViewContainerActivity;
import com.fennora.sdk.utils.PingUtil;

import java.lang.ref.WeakReference;

/**
 * The "VideoJsInterface" of the video containers: the player page (localVideo/SAN-H5.html) reports
 * start, progress, end and errors of the video here. IveJsInterface overrides it for the IVE page.
 */
public class VideoController {
    /**
     * Held weakly so this controller does not keep the activity in memory.
     */
    private WeakReference<WebViewContainerActivity> activityRef;
    private String campaignId, offerId, placementId, clickUrl, appstoreUrl, impressionUrl, sessionId, oldSessionId;
    private int showType, videoType;
    private long clickOffset, createTime;
    private boolean isHttpUrl, started, stopped;

    /**
     * Sets no field, activityRef included.
     */
    protected VideoController() {
    }

    public VideoController(WebViewContainerActivity activity, String campaignId, String offerId, String videoUrl, String placementId,
                           String clickUrl, String appstoreUrl, String impressionUrl, String sessionId, String oldSessionId, int showType, int videoType, long clickOffset) {
        this.activityRef = new WeakReference<>(activity);
        this.campaignId = campaignId;
        this.offerId = offerId;
        this.placementId = placementId;
        this.clickUrl = clickUrl;
        this.appstoreUrl = appstoreUrl;
        this.impressionUrl = impressionUrl;
        this.sessionId = sessionId;
        this.oldSessionId = oldSessionId;
        this.showType = showType;
        this.videoType = videoType;
        this.clickOffset = clickOffset;
        // True for both http and https addresses, since both begin with "http". A local file path
        // gives false. The flag is passed to reportRendered.
        this.isHttpUrl = videoUrl != null && videoUrl.startsWith("http");
        this.createTime = System.currentTimeMillis();
    }

    @JavascriptInterface
    public void onInit() {
    }

    /** The video started playing: reveal the ad, preload the end card, report the impression. */
    @JavascriptInterface
    public void onStart() {
        WebViewContainerActivity activity = activityRef.get();
        if (activity == null || started) {
            return;
        }
        // Set before any other work, so a second onStart from the page returns at the check above.
        started = true;
        CapLimiter.recordShow(activity, campaignId);
        activity.showEndcardControls();
        activity.hideLoadingView();
        activity.resumeMedia();
        activity.showEndcard(true);
        SenSdkCore.getInstance().onRewardedStart(placementId);
        // The delay is the milliseconds since construction: a controller built at t and started at
        // t + 1500 reports 1500.
        SenSdkCore.getInstance().reportRendered(placementId, campaignId, offerId, impressionUrl, "2",
                System.currentTimeMillis() - createTime, isHttpUrl, false, showType, videoType, sessionId, oldSessionId,
                PingUtil.isPingSuccess(), PingUtil.getPingAddress(), clickOffset, "", "", "");
    }

    /** Seconds played and the video's length; the close ring follows them and rewards at the end. */
    @JavascriptInterface
    public void onProgress(int currentTime, int duration) {
        WebViewContainerActivity activity = activityRef.get();
        if (activity != null) {
            // The listener takes the duration first and the current time second, the reverse of
            // this method's parameters.
            activity.bindCountDownListener(duration, currentTime);
        }
    }

    /** The video ended: closing now counts as rewarded, and the end card replaces the video. */
    @JavascriptInterface
    public void onStop() {
        WebViewContainerActivity activity = activityRef.get();
        if (activity == null || stopped) {
            return;
        }
        stopped = true;
        // The reward flag is raised before the end card is shown, so closing from the end card
        // already counts as rewarded.
        activity.setCanReward(true);
        SenSdkCore.getInstance().onRewardedEnd(placementId);
        activity.showEndcard(false);
    }

    @JavascriptInterface
    public void onError() {
        WebViewContainerActivity activity = activityRef.get();
        if (activity != null) {
            // The ad is closed and reported as closed. The reward flag is not set here.
            activity.closeAdPlayback();
            activity.reportPlayClosed();
        }
    }

    @JavascriptInterface
    public void doDownloadAction() {
        WebViewContainerActivity activity = activityRef.get();
        if (activity != null) {
            // stopped tells whether the video had ended when the user clicked. The cost value is
            // turned into a String by the + "".
            SenSdkCore.getInstance().reportClickEvent("", placementId, campaignId, offerId, clickUrl, appstoreUrl, videoType, "2",
                    activity.getJumpUrl(), "2", false, showType, sessionId, oldSessionId, stopped,
                    activity.getCurrentCostValue() + "", activity.buildEventInfo());
        }
    }

    @JavascriptInterface
    public void doCloseAction() {
    }

    @JavascriptInterface
    public void doEvent(String action) {
    }

    @JavascriptInterface
    public void doLog(String msg) {
        Log.i("VideoJsInterface", "LOG --> " + msg);
    }
}
