/*
 * Receives page lifecycle callbacks for one displayed offer and turns them into SDK reports. The
 * constructor copies the offer's identifiers, keeps the activity both weakly and strongly, and
 * records a start time that every later cost event is measured from. onStartSuccess reports
 * rendering, reward info, the impression count and the rewarded start, unless the stored
 * Impression preference is 1. onStartFailed only reports elapsed time, and onFinished signals the
 * rewarded end.
 */
package com.fennora.sdk.sen.js;

import android.app.Activity;

import com.fennora.sdk.offer.Offer;
import com.fennora.sdk.sen.AdHelper;
import com.fennora.sdk.sen.CapLimiter;
import com.fennora.sdk.sen.SenSdkCore;
import com.fennora.sdk.utils.EventTracker;
import com.fennora.sdk.utils.PingUtil;
import com.fennora.websdk.PrefsUtil;
import com.fennora.websdk.listener.JsCallback;

import java.lang.ref.WeakReference;

public class IgeJsInterface implements JsCallback {

    private final String tag="IGEJsInterface";

    /**
     * adInfo is dereferenced immediately, so it must be non-null. A null activity leaves
     * activityRef null, which silently disables every later report that checks it, including this
     * begin event with cost 0.
     */
    public IgeJsInterface(final Activity activity, String placementId, Offer adInfo, int position, int count) {
        this.adInfo = adInfo;
        this.campaignId = adInfo.getCampaignid();
        this.offerId = adInfo.getOfferid();
        this.placementId = placementId;
        this.currencyUnit = adInfo.getAdCurrencyUnit();
        this.currencyAmount = adInfo.getAdCurrencyAmount();
        this.adPkg = adInfo.getAdPkg();
        this.impressionUrl = adInfo.getAdImpressionUrl();
        this.sessionId = adInfo.getNewSessionId();
        this.reqId = adInfo.getReq_id();
        if (activity != null) {
            activityRef = new WeakReference<>(activity);
        }
        this.activity = activity;
        this.startTime = System.currentTimeMillis();
        this.position = position;
        this.count = count;
        if (activityRef != null && activityRef.get() != null) {
            EventTracker.getInstance(activityRef.get()).reportApiCost("IGEStartCostTime_Begin", 0, campaignId + "");
        }
    }

    private String campaignId;
    private String offerId;
    private String placementId;
    private String currencyUnit;
    private String currencyAmount;
    private String adPkg;
    private String impressionUrl;
    private String sessionId;
    private String reqId;
    private Offer adInfo;
    private long successTime = 0;
    private WeakReference<Activity> activityRef;
    private Activity activity;
    private long startTime;
    private int count;
    private int position;


    @Override
    public void onFinished() {
        // Runs on every call without checking the activity, so repeated finishes each signal the
        // end.
        SenSdkCore.getInstance().onRewardedEnd(placementId);
    }

    @Override
    public void onShown() {
    }

    @Override
    public void onStartSuccess(long pageStartTime, long currentTime, String text, String reward, String bottom) {
        if (activityRef != null && activityRef.get() != null) {
            // A missing preference reads as 0. Only a stored value of 1 skips all the reporting
            // below.
            int impressionFlag = PrefsUtil.getInt2(activityRef.get(), "Impression", 0);

            if (impressionFlag != 1) {
                // The render time passed on is pageStartTime minus the construction time. For
                // example, a start at 1000 and a page start at 1800 gives 800.
                SenSdkCore.getInstance().reportRendered(placementId, campaignId, offerId, impressionUrl,
                        "3",
                        pageStartTime - startTime, true, true, position,
                        count, sessionId, reqId,
                        PingUtil.isPingSuccess(), PingUtil.getPingAddress(), currentTime, text, reward, bottom);

                String rewardInfo = AdHelper.buildRewardInfo(activityRef.get(), position, placementId);
                // Uses the strong activity field, which is set even when the weak reference has
                // been cleared.
                SenSdkCore.getInstance().reportIgeInfo(activity, adInfo, placementId, rewardInfo, "tsdata", 11);
                CapLimiter.recordImpression(activityRef.get(), campaignId);
                SenSdkCore.getInstance().onRewardedStart(placementId);
                // Keeps the time of the first success, so a later success does not overwrite it.
                if (successTime <= 0) {
                    successTime = System.currentTimeMillis();
                }
                if (activityRef != null && activityRef.get() != null) {
                    EventTracker.getInstance(activityRef.get()).reportApiCost("IGEStartCostTime_Suc", System.currentTimeMillis() - startTime, campaignId + "");
                }
            }

        }
    }


    @Override
    public void onStartFailed() {
        // Reports only the elapsed time since construction. No impression, reward or end signal is
        // sent on failure.
        if (activityRef != null && activityRef.get() != null) {
            EventTracker.getInstance(activityRef.get()).reportApiCost("IGEStartCostTime_Fail", System.currentTimeMillis() - startTime, campaignId + "");
        }
    }

    /**
     * Click, shown and close events from the page trigger no reporting in this class.
     */
    @Override
    public void onClicked() {

    }

    @Override
    public void onClosed() {

    }
}
