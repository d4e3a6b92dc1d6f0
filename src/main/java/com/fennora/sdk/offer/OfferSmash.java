/*
 * Wraps one offer together with its cached resource, an in-memory show count and a loading state,
 * and launches the offer for a placement. isCacheAvailable picks the local file path by offer type
 * and reports true only when that file exists and the state is not capped. show() first passes one
 * of two gates, chosen by judge_cap. It then starts a new session, records the click time and
 * pauses downloads. Next it counts the show and opens a video or IVE activity (from a local file
 * or the online URL), or a web view with a parameter map for IGE and play-icon offers. It finishes
 * by notifying the SDK and moving to CAPPED_PER_DAY once the count reaches the daily maximum.
 */
package com.fennora.sdk.offer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.fennora.sdk.cover.retry.DownloadManager;
import com.fennora.sdk.model.CachedOffer;
import com.fennora.sdk.sen.AdHelper;
import com.fennora.sdk.sen.CapLimiter;
import com.fennora.sdk.sen.SenSdkCore;
import com.fennora.sdk.sen.WebViewContainerActivity;
import com.fennora.sdk.sen.js.IgeJsInterface;
import com.fennora.sdk.utils.EventTracker;
import com.fennora.sdk.utils.SenLogger;
import com.fennora.sdk.DeviceParams;
import com.fennora.websdk.WebSdkManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class OfferSmash {

    public String name;
    protected Offer offerInfo;
    protected CachedOffer cacheResource;

    /**
     * Used when the constructor receives zero or a negative number.
     */
    private int maxAdsPerDay = 99;
    public int priority;
    private boolean loaded = false;
    private boolean downloaded = false;

    /**
     * Counted per instance in memory and compared with maxAdsPerDay at the end of show(); nothing
     * in this class resets it.
     */
    public int showCount = 0;
    /**
     * Public, so direct writes skip setState's synchronization and logging.
     */
    public OfferState state = OfferState.NOT_INITIATED;
    /**
     * Set at the start of each show() and passed on to whichever screen is launched.
     */
    private long clickTime = 0;


    public OfferSmash(int maxAdsPerDay) {
        // OfferSmash(5) caps the offer after its fifth show, while OfferSmash(0) logs the value
        // and keeps the default of 99.
        if(maxAdsPerDay > 0)
        {
            this.maxAdsPerDay = maxAdsPerDay;
        }
        else{
            SenLogger.d("OfferSmash", "mMaxAdsPerDay is INVALID =" + maxAdsPerDay );
        }
    }

    public boolean isCapped()
    {
        // Only the in-memory state is consulted here; the persisted per-day cap in CapLimiter is
        // checked separately, in show().
        return state == OfferState.CAPPED_PER_DAY;
    }

    public boolean isCacheAvailable()
    {
        String indexUrl =  "";
        boolean cacheFileExists = false;
        if(cacheResource != null && offerInfo != null) {
            // The IVE cache path names a zip file. Removing ".zip" and appending "/index.html"
            // turns "/c/a.zip" into "/c/a/index.html". replace removes every ".zip" occurrence,
            // not just the suffix.
            if (offerInfo.getOfferType() == Offer.OFFER_TYPE_IVE) {
                indexUrl = cacheResource.getCachePath();
                indexUrl = indexUrl.replace(".zip", "") + "/index.html"; // for IVE
            } else if (offerInfo.getOfferType() == Offer.OFFER_TYPE_VIDEO) {
                indexUrl = cacheResource.getCachePath();
            } else if (offerInfo.getOfferType() == Offer.OFFER_TYPE_PLAY_ICON) {
                indexUrl = cacheResource.getCachePath();
            }else if(offerInfo.getOfferType() == Offer.OFFER_TYPE_IGE){
                // Any other IGE video type leaves indexUrl empty, so the offer reports no cache.
                if(offerInfo.getIgeVideoType() == 1) {//本地视频或者离线包
                    indexUrl = cacheResource.getCachePath();
                }
            }
            // Offer types not matched above also leave indexUrl empty and give false.
            if (!TextUtils.isEmpty(indexUrl)) {
                cacheFileExists = new File(indexUrl).exists();
            }
        }

        // A capped offer reports no cache even when the file exists, which sends show() down its
        // online-URL branches.
        return !isCapped() && cacheFileExists;
    }


    /**
     * When judge_cap is true, show() checks the CapLimiter daily cap and reports a click event.
     * When it is false, it checks the placement's stored time and saves reward state. The
     * remaining arguments pass through to the launched screen.
     */
    public void show(Activity activity, String placementId, boolean judge_cap, String curricon, int pointx, int pointy, int trailTime, int videotag) {
        // The campaign id becomes a string through concatenation and serves as the cap key.
        if (judge_cap && CapLimiter.getCapStatus(activity, offerInfo.getCampaignid() + "", getMaxAdsPerDay()) != CapLimiter.CapStatus.NOT_CAPPED) {
            SenLogger.e("OfferSmash", "Ad " + offerInfo.getCampaignid() + " is OVER CAP LIMIT! max=" + getMaxAdsPerDay());
            return;
        }

        // Applies only when the config is ready and judge_cap is false. The show is dropped if the
        // placement's stored time is earlier than the current time.
        if (SenSdkCore.getInstance().isConfigReady() && !judge_cap && SenSdkCore.getInstance().getLastShownTime(placementId) < System.currentTimeMillis()) {
            SenLogger.e("OfferSmash", "placementId " + placementId + " is Time Over! ");
            return;
        }

        // Each show gets a fresh session id. The request id is kept alongside it, and the IGE map
        // sends both, as sessionid and old_sessionid.
        String newSessionId = UUID.randomUUID().toString();
        offerInfo.setNewSessionId(newSessionId);
        SenLogger.d("OfferSmash", "   newSessionId   " + newSessionId + "  getReq_id  " + offerInfo.getReq_id());
        clickTime = System.currentTimeMillis();

        SenLogger.d(" jdoe ", " click time  " + clickTime);

        // Play-icon offers save reward state even when judge_cap is true.
        if (!judge_cap || (offerInfo.getOfferType() == Offer.OFFER_TYPE_PLAY_ICON)) {
            SenSdkCore.getInstance().saveRewardState(activity, offerInfo.getCampaignid());
            SenLogger.d("OfferSmash", "   saveShowCampaignIds  " + offerInfo.getCampaignid() + " ");
        }

        if (judge_cap) {
            EventTracker.getInstance(activity).reportAppwallClickEvent(placementId, AdHelper.getClickTag(activity, videotag, placementId), newSessionId);
        }

        SenLogger.d("DataBaseStorage", "click offer pauseAll down== ");
        // Every download is paused before anything is launched.
        DownloadManager.getInstance().pauseAll();

        // The show is counted before launching, so it still counts if a launch call below throws.
        incrementShowCount ( activity,  placementId,  judge_cap);

        if (offerInfo.getOfferType() == Offer.OFFER_TYPE_IVE) {
            String indexUrl =  "";
            // isCacheAvailable re-checks both the file and the cap state. A capped offer therefore
            // opens its online URL.
            if(cacheResource != null && isCacheAvailable()) {
                indexUrl = cacheResource.getCachePath();
                indexUrl = indexUrl.replace(".zip", "") + "/index.html"; // for IVE
                SenLogger.d("OfferSmash", "IVE offline indexUrl=" + indexUrl);
                WebViewContainerActivity.launchIveActivity(activity,placementId, "file:///" + indexUrl, offerInfo, curricon, pointx, pointy, trailTime, videotag,clickTime);
            }else {
                indexUrl = offerInfo.getOnlineUrl();
                SenLogger.d("OfferSmash", "IVE online indexUrl=" + indexUrl);
                WebViewContainerActivity.launchIveActivity(activity,placementId, indexUrl, offerInfo, curricon, pointx, pointy, trailTime, videotag,clickTime);
            }
        }else if (offerInfo.getOfferType() == Offer.OFFER_TYPE_VIDEO) {
            String indexUrl = "" ;
            if (cacheResource != null && isCacheAvailable()) {
                indexUrl = cacheResource.getCachePath();
                SenLogger.d("OfferSmash", "Video offline indexUrl=" + indexUrl);
                WebViewContainerActivity.launchVideoActivity(activity,placementId, "file:///" + indexUrl, offerInfo, curricon, pointx, pointy, trailTime, videotag,-1,clickTime);
            } else {
                SenLogger.d("OfferSmash", "cacheResouceBean=" + (cacheResource == null ));
                indexUrl = offerInfo.getOnlineUrl();

                SenLogger.d("OfferSmash", "VIDEO online indexUrl=" + indexUrl);
                WebViewContainerActivity.launchVideoActivity(activity,placementId, indexUrl, offerInfo, curricon, pointx, pointy, trailTime, videotag,-1,clickTime);
            }
        }
        else if (offerInfo.getOfferType() == Offer.OFFER_TYPE_IGE
                || offerInfo.getOfferType() == Offer.OFFER_TYPE_PLAY_ICON) {
            // IGE and play-icon offers share one parameter map, built from offer fields, SDK
            // settings and device parameters, which is handed to the web view.
            String pkg = offerInfo.getAdPkg();
            String privacyUrl = SenSdkCore.getInstance().getConfig().getSettings().getPrivacyUrl();
            Map<String,Object> data = new HashMap<>();
            data.put("showType", videotag);
            data.put("gameName", offerInfo.getWallTitle());
            data.put("gameInfo", offerInfo.getEndcardDes());
            data.put("iconUrl", offerInfo.getWallIcon());
            data.put("gameScore", offerInfo.getWallRate());
            data.put("coverUrl", offerInfo.getWallCover());
            data.put("wallDownloads", offerInfo.getWallDownloads());
            data.put("clickUrl", offerInfo.getAdClickUrl());
            data.put("placementId",placementId);
            String downStr = "Download";
            // "Download" stays only if reading the settings throws. A null returned by the
            // settings is stored as null.
            try {
                downStr =  SenSdkCore.getInstance().getConfig().getSettings().getDownloadText();
            }catch (Exception e){
                e.printStackTrace();
            }
            data.put("gameDownStr", downStr);
            data.put("appstore_url", offerInfo.getAppstore_url());
            data.put("paidCountTime", offerInfo.getPaidCountTime());
            data.put("campaignid", offerInfo.getCampaignid());
            data.put("offerid", offerInfo.getOfferid());
            data.put("sessionid", offerInfo.getNewSessionId());
            data.put("old_sessionid", offerInfo.getReq_id());
            data.put("amount", offerInfo.getAdCurrencyAmount());
            data.put("unit", offerInfo.getAdCurrencyUnit());
            data.put("amountUrl", "");
            String mask = SenSdkCore.getInstance().getConfig().getSettings().getMaskColor();
            // An empty mask falls back to a fixed colour. A malformed non-empty value makes
            // Color.parseColor throw IllegalArgumentException, and nothing here catches it.
            data.put("mask", Color.parseColor(  TextUtils.isEmpty(mask)?"#FFCD00":mask));
            data.put("privacyUrl",privacyUrl);
            data.put("pointx",pointx);
            data.put("pointy",pointy);
            data.put("gaid",DeviceParams.getInstance().get("gaid"));
            data.put("webviewVersion",DeviceParams.getInstance().get("webview_version"));
            data.put("userAgent", WebSettings.getDefaultUserAgent(activity));
            data.put("key_enddownbtntext",offerInfo.getEndDownBtnText());
            data.put("key_enddownbtnbgcolor",offerInfo.getEndDownBtnBgColor());
            data.put("key_endshoppic",offerInfo.getEndShopPic());
            data.put("key_enddownbtntextcolor",offerInfo.getEndDownBtnTextColor());
            data.put("key_enddownbtnedgecolor",offerInfo.getEndDownBtnEdgeColor());
            data.put("key_endcardurl",offerInfo.getEndcardUrl());
            data.put("key_endcardid",offerInfo.getEndcardId());
            data.put("key_endcardmd5",offerInfo.getEndcardMd5());
            data.put("ige_add_params",offerInfo.getIgeAddParams());
            data.put("onlineUrl",offerInfo.getOnlineUrl());
            data.put("amountIcon",curricon);
            data.put("pointx",pointx);
            data.put("pointy",pointy);
            data.put("video_type",1);
            data.put("clickTime",clickTime);
            WebSdkManager.openWebview(activity, pkg, trailTime, offerInfo ,offerInfo.getOriType(), "SEN" , ""
                    + offerInfo.getTrailTime(), new IgeJsInterface(activity,placementId,offerInfo,videotag,1), data);

        }

        // Runs for every offer that passed the gates, including types that match none of the
        // branches above.
        SenSdkCore.getInstance().onRewardedOpen(placementId, videotag);

        // With a maximum of 3, the third show sets CAPPED_PER_DAY, and isCacheAvailable returns
        // false from then on. show() never reads this state at its start.
        if(showCount >= maxAdsPerDay) {
            setState(OfferState.CAPPED_PER_DAY);

        }
    }

    private void incrementShowCount ( Context context , String placementId , boolean judge_cap)
    {
        showCount ++;

    }


    /**
     * Get offer name
     * @return Offer name
     */
    public String getName() {
        return name;
    }

    public int getMaxAdsPerDay( )
    {
        return maxAdsPerDay;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public synchronized void setState(OfferState state) {
        // Repeating the current state returns early without logging. The lock is this instance.
        if(this.state == state)
            return;
        this.state = state;
        SenLogger.d("OfferSmash", "Smart Loading - " + this.name + " state changed to " + state.toString());
    }


    public Offer getOfferInfo() {
        return offerInfo;
    }

    public void setOfferInfo(Offer offerInfo) {
        this.offerInfo = offerInfo;
    }

    public CachedOffer getCacheResource() {
        return cacheResource;
    }

    public void setCacheResource(CachedOffer cacheResource) {
        this.cacheResource = cacheResource;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    /**
     * Loading state of an offer.
     */
    public enum OfferState {
        /**
         * Numbers are not contiguous: CAPPED_PER_DAY has value 9 but ordinal 6. Use getValue, not
         * ordinal, wherever an integer code is needed.
         */
        NOT_INITIATED(0), INIT_FAILED(1), INITIATED(2),
        AVAILABLE(3), NOT_AVAILABLE (4) , UNZIP_FAIL(5) , CAPPED_PER_DAY(9);

        private int mValue;

        OfferState(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }
}
