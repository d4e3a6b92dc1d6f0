/*
 * Exposes a JavaScript-callable download action to an end card web page and turns a tap there into
 * a click report through SenSdkCore's reportClickEvent, with click area "3". It holds the ad's
 * identifiers given at construction, and only canReward can change afterwards, through
 * setCanReward or setTrailEnd. The cost time and event data are read from the hosting activity at
 * the moment download is called.
 */
package com.fennora.sdk.sen;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.fennora.sdk.model.AdEventData;
import com.fennora.websdk.activity.WebviewActivity;

/**
 * The end card page's "EndcardJsInterface": its download (call to action) tap reports the click
 * with the ad's ids and opens the store, like the native end card's cover and button (area "3").
 */
public class EndcardBridge {
    private final Activity activity;
    private final String clickUrl, appstoreUrl, placementId, campaignId, offerId, jumpUrl, creativeType;
    private final boolean isIge;
    private final int showType, videoType;
    private final String sessionId, oldSessionId;
    /**
     * Mutable so the host can change it during the show; download sends whatever value it holds at
     * the moment of the tap.
     */
    private boolean canReward;

    public EndcardBridge(Activity activity, String clickUrl, String appstoreUrl, String placementId, String campaignId, String offerId,
                         String jumpUrl, String creativeType, boolean isIge, int showType, int videoType,
                         String sessionId, String oldSessionId, boolean canReward) {
        this.activity = activity;
        this.clickUrl = clickUrl;
        this.appstoreUrl = appstoreUrl;
        this.placementId = placementId;
        this.campaignId = campaignId;
        this.offerId = offerId;
        this.jumpUrl = jumpUrl;
        this.creativeType = creativeType;
        this.isIge = isIge;
        this.showType = showType;
        this.videoType = videoType;
        this.sessionId = sessionId;
        this.oldSessionId = oldSessionId;
        this.canReward = canReward;
    }

    public void setCanReward(boolean canReward) {
        this.canReward = canReward;
    }

    /**
     * Same effect as setCanReward: the end of the trial and the right to the reward share this one
     * flag.
     */
    public void setTrailEnd(boolean trailEnd) {
        setCanReward(trailEnd);
    }

    @JavascriptInterface
    public void download() {
        // Called by the page on a WebView background thread, not the UI thread; a host activity of
        // neither known type gives an empty cost and null event data.
        String cost = "";
        AdEventData eventData = null;
        if (activity instanceof WebViewContainerActivity) {
            cost = ((WebViewContainerActivity) activity).getCurrentCostValue() + "";
            eventData = ((WebViewContainerActivity) activity).buildEventInfo();
        } else if (activity instanceof WebviewActivity) {
            cost = ((WebviewActivity) activity).getCostTime() + "";
            eventData = ((WebviewActivity) activity).buildEventData();
        }
        SenSdkCore.getInstance().reportClickEvent("", placementId, campaignId, offerId, clickUrl, appstoreUrl, videoType, "3",
                jumpUrl, creativeType, isIge, showType, sessionId, oldSessionId, canReward, cost, eventData);
    }
}
