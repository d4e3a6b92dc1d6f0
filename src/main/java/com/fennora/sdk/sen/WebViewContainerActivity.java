/*
 * Plays a rewarded or IVE ad in full-screen WebViews, then shows an endcard and reports each stage
 * to the SDK core and event tracker. A static launcher packs an Offer into Intent extras, and
 * onCreate reads them back, builds the play WebView around a JS controller supplied by a subclass,
 * and starts a loading mask, an auto-close timeout, image preloads, click tracking and click-URL
 * resolution. The close button's countdown drives the rest: its listeners mark completion, fire
 * reward verification and send progress milestones, and its click handler picks a rewarded,
 * completed or confirm-first exit. The flags canReward, isCompleted, isClosed and isVideoComplete
 * are shared by JS callbacks, timers and UI handlers, and work from other threads is moved to the
 * UI thread with runOnUiThread.
 */
package com.fennora.sdk.sen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fennora.sdk.R;
import com.fennora.sdk.cover.CoverPreloadTask;
import com.fennora.sdk.environment.EnvironmentInfo;
import com.fennora.sdk.events.DataBaseStorage;
import com.fennora.sdk.events.ErrorData;
import com.fennora.sdk.model.AdEventData;
import com.fennora.sdk.model.CacheStatus;
import com.fennora.sdk.offer.Offer;
import com.fennora.sdk.ping.AsyncRunner;
import com.fennora.sdk.sen.ive.IVEContainerLandActivity;
import com.fennora.sdk.sen.ive.IVEContainerPortActivity;
import com.fennora.sdk.sen.video.VideoContainerLandActivity;
import com.fennora.sdk.sen.video.VideoContainerPortActivity;
import com.fennora.sdk.sen.video.VideoController;
import com.fennora.sdk.sen.view.DebugFlags;
import com.fennora.sdk.utils.DensityUtil;
import com.fennora.sdk.utils.EventTracker;
import com.fennora.sdk.utils.ImageUtils;
import com.fennora.sdk.utils.PingUtil;
import com.fennora.sdk.utils.SignalReporter;
import com.fennora.websdk.PrefsUtil;
import com.fennora.websdk.activity.BaseActivity;
import com.fennora.websdk.activity.WebviewActivity;
import com.fennora.websdk.cache.StorageUtils;
import com.fennora.websdk.view.AdProtoView;
import com.fennora.websdk.view.CircleZoomAnimHelper;
import com.fennora.websdk.view.CountDownView;
import com.fennora.websdk.view.RectAnimHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Concrete activities supply the three abstract hooks near the end. setupPlayWebView calls
 * createVideoController, getJsInterfaceName and getPlayType from onCreate, before the mask, icon
 * and loading bar fields are assigned, so the hooks must not rely on those views.
 */
public abstract class WebViewContainerActivity extends BaseActivity {


    /** 关闭倒计时 返回弹窗出现的时机(秒) */
    protected static int countdownSeconds = 15;

    /** 视频播放地址 */
    protected String videoUrl = "";

    /** 广告id */
    protected String campaignId = "";

    /**
     * Offer id from the "offerid" extra. It is sent with every tracking, reward and close report
     * below.
     */
    protected String offerId = "";
    /** 新广告sessionid */
    protected String sessionId = "";

    /** 老广告sessionid */
    protected String oldSessionId = "";

    /** Ive广告标识 true为ive任务墙广告 */
    protected boolean isIveOffer = false;

    /** Ive广告标识 true为ive任务墙广告 上次是否已奖励*/
    protected boolean isIveOfferRewardedByLastState = false;

    /** placementId */
    protected String placementId = "";

    /** 奖励金额 */
    protected String amount = "";

    /** amountUrl */
    protected String amountUrl = "";

    /** 金额单位 */
    protected String unit = "";

    /** 封面大图 */
    protected String coverUrl = "";

    /**
     * Transition style read from config, or 0 when config is not ready. Values 0 and 1 turn on the
     * colored mask and the framed progress bar in onCreate. showOpenAnimation uses the circle zoom
     * for 0 and the rect animation for any other value.
     */
    protected int transType = 0;

    /**
     * Download count text. It is passed unchanged into the endcard's "downloads" field by
     * injectEndcardData.
     */
    protected String wallDownloads = "";

    /** 游戏icon */
    protected String iconUrl = "";

    /** clickUrl */
    protected String clickUrl = "";

    /** appstore url */
    protected String appstoreUrl = "";

    /** impressionUrl */
    protected String impressionUrl = "";

    /** 包名 */
    protected String pkgName = "";

    /** 游戏名称 */
    protected String gameName = "";

    /** 游戏描述 */
    protected String gameInfo = "";

    /** 游戏评分 */
    protected float gameScore;

    /** Ive任务墙广告耗时 默认30s*/
    public int paidCountTime;

    /** 横竖屏信息 */
    protected int orientation;

    /** endcard下载按钮文案 */
    private String endDownBtnText = "";

    /** endcard下载按钮背景色 */
    private String endDownBtnBgColor = "";

    /** endcard下载按钮文字颜色 */
    private String endDownBtnTextColor = "";

    /** endcard下载按钮边框颜色 */
    private String endDownBtnEdgeColor = "";

    /** 推荐商品图片 */
    private String endShopPic = "";

    /** ecs广告endcard url */
    private String endCardUrl = "";

    /** ecs广告endcard Id */
    private String endCardId = "";

    /** ecs广告endcard md5 */
    private String endCardMd5 = "";

    /**
     * 视频类型
     */
    protected int videoType = -1;

    /**
     * webview是否调用过暂停
     */
    private boolean webViewPaused = false;

    /**
     * 标记是否可JS回调奖励用户
     */
    private boolean canReward = false;

    /** 已关闭标志 */
    private boolean isClosed = false;

    /**
     * 计算视频时长使用
     */
    private long durationStartTime = 0;

    /**
     * 页面创建时间
     */
    private long startTime = 0;

    /**
     * 结束时间，用于计算停留时长
     */
    private long endTime = 0;

    /**
     * The click URL's final address after its redirects; later clicks open it.
     */
    private String jumpUrl = "";

    /**
     * Timer behind startLoadingProgress. The timer cancels itself once the bar passes 90.
     */
    Timer progressTimer;

    /** 用户端控制endcard显示标识 */
    protected int ifShowEndcard = 1;

    /** 点击时间 */
    private long clickTime = 0;

    /** 用于上报网络状况相关信息 */
    protected long clickOffset = 0;

    /**
     * Set to true by showEndcard when no downloaded HTML endcard exists.
     * updateCloseButtonVisibility turns it into the pair of "1"/"0" flags sent with
     * reportEndCardRender.
     */
    private boolean isVideoComplete = false;

    /**
     * Read by updateCloseButtonVisibility when it reports the endcard render.
     */
    public boolean isVideoComplete() {
        return isVideoComplete;
    }

    /**
     * Also public, so other code can set the flag before the endcard is reported.
     */
    public void setVideoComplete(boolean videoComplete) {
        isVideoComplete = videoComplete;
    }

    /**
     * Empty until the followClickUrl callback in onCreate stores the resolved URL. Clicks reported
     * before that callback arrives carry an empty jump URL.
     */
    public String getJumpUrl() {
        return jumpUrl;
    }

    /* ----------------------------------- View ---------------------------------------*/

    /** 视频播放用webview */
    private WebView playWebView;

    /**
     * Created only when an HTML endcard is shown after a complete watch.
     * updateCloseButtonVisibility passes later canReward values to it.
     */
    private EndcardBridge endcardBridge;

    /** endcard用webview */
    private WebView endcardWebView;

    /** 关闭按钮 */
    private CountDownView closeView;

    /** 广告标识 */
    private AdProtoView privacyView;

    /** 遮罩 */
    View mask;

    /** 开屏 icon */
    View iconLayout;

    /** 启动加载icon */
    CircleImageView gameIcon;

    /** 进度条 */
    ProgressBar loadingBar;

    /** mask下层 */
    private RelativeLayout containerLayout;

    /** endcard 原生视图 */
    private View endcardContainer, endcardStarContainer;
    /**
     * Native endcard views, used when no downloaded HTML endcard exists. initEndcardViews fills
     * them, and showEndcard fades their container in.
     */
    private ImageView endcardCover, endcardIcon;
    /**
     * Shows gameName, set once in initEndcardViews.
     */
    private TextView endcardTitle;
    /**
     * Shows gameScore as text, for example "4.5".
     */
    private TextView endcardScore;
    /**
     * Clicks on this button are reported with click type "3", the same as clicks on the cover.
     */
    private Button endcardDownloadButton;
    /**
     * Five star images filled from gameScore in initEndcardViews. Only the fifth star varies
     * between full, half and empty.
     */
    private ImageView endcardStar0, endcardStar1, endcardStar2, endcardStar3, endcardStar4;

    /**
     * Loading caption. Its color is set only when transType is 0 or 1.
     */
    TextView loadingText;
    /**
     * Frame around the loading caption and bar. It gets a 9dp rounded background in
     * loadFrameColor.
     */
    LinearLayout loadingLayout;
    /**
     * Mask background as an ARGB int already parsed by the launcher, or 0 when the extra is
     * absent. It is also the dim color of the opening animation.
     */
    private int transBgColor;
    /**
     * Fill color of the progress layer of the loading bar.
     */
    private int transProgColor;



    /**
     * Read from the extras only in the transType 0/1 branch, so it stays 0 otherwise.
     */
    private int loadTextColor;
    /**
     * Used both for the text frame and for the track layer beneath the progress fill.
     */
    private int loadFrameColor;
    /**
     * Weak self-reference used for reporting in onCreate and in the countdown listeners. The
     * listeners skip reporting when the reference has been cleared.
     */
    private WeakReference<WebViewContainerActivity> activityRef;
    /**
     * Loading timeout. It is null until startAutoCloseTimer runs, and hideLoadingView and
     * onDestroy cancel it.
     */
    private CountDownTimer autoCloseTimer = null;
    /**
     * Background download of the cover image. injectEndcardData uses the local file only after
     * this task reports it has finished.
     */
    CoverPreloadTask coverTask = null;
    /**
     * Expected on-disk path of the cover: the "local_cover" storage folder plus the file name
     * taken from coverUrl. It stays empty when coverUrl is empty.
     */
    protected String localCoverPath = "";
    /**
     * Icon counterpart of coverTask. It is null when iconUrl is empty.
     */
    CoverPreloadTask iconTask = null;
    /**
     * Icon counterpart of localCoverPath, built the same way.
     */
    protected String localIconPath = "";
    /**
     * Stored integer setting "leadvideo_flag" (0 when absent) as a string. It is attached to
     * close, reward, render and error reports.
     */
    String leadVideoFlag;
    /**
     * Built once in onCreate from showType and placementId. Several reports rebuild the params at
     * call time instead of reusing this one.
     */
    String trackingParams;
    /**
     * From the "showType" extra, or -1 when absent. Values 0 and 2 pick the app callback in
     * reportPlayClose, and 2 suppresses onRewardedVerified in the countdown listeners.
     */
    protected int showType;
    /** 视频播放进度上报节点 */
    private ArrayList<Double> progressMilestones = new ArrayList<>();
    /* ----------------------------------- 生命周期 ---------------------------------------*/

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The steps below run in a fixed order: read extras, set orientation, inflate, find views,
        // start timers and loaders, then report the click and register the signal listener.
        super.onCreate(savedInstanceState);
        // The stored int is turned into a string here, so reports never need to convert it again.
        leadVideoFlag = AdHelper.getInt(WebViewContainerActivity.this, "leadvideo_flag", 0) + "";
        // Each key read here is written under the same name by launchVideoActivity or
        // launchIveActivity. getStringExtra returns null for a missing key, so the string fields
        // can be null even though they start as "".
        Intent intent = getIntent();
        videoUrl = intent.getStringExtra("videoUrl");
        campaignId = intent.getStringExtra("campaignid");
        offerId = intent.getStringExtra("offerid");
        sessionId = intent.getStringExtra("sessionid");
        oldSessionId = intent.getStringExtra("old_sessionid");
        isIveOffer = intent.getBooleanExtra("isIveOffer",false);
        // Defaults to true when the extra is missing, unlike isIveOffer, which defaults to false.
        isIveOfferRewardedByLastState = intent.getBooleanExtra("isIveOfferRewardedByLastState",true);
        amount = intent.getStringExtra("amount");
        amountUrl = intent.getStringExtra("amountUrl");
        unit = intent.getStringExtra("unit");
        iconUrl = intent.getStringExtra("iconUrl");
        coverUrl = intent.getStringExtra("coverUrl");
        transType = intent.getIntExtra("transType", 0);
        wallDownloads = intent.getStringExtra("wallDownloads");
        placementId = intent.getStringExtra("placementId");
        clickUrl = intent.getStringExtra("clickUrl");
        appstoreUrl = intent.getStringExtra("appstore_url");
        impressionUrl = intent.getStringExtra("impressionUrl");
        pkgName = intent.getStringExtra("pkgName");
        gameName = intent.getStringExtra("gameName");
        gameInfo = intent.getStringExtra("gameInfo");
        // The launchers have already banded the score to 4, 4.5 or 5. 4 is the fallback when the
        // extra is missing.
        gameScore = intent.getFloatExtra("gameScore", 4);
        // Used as the countdown length in bindCountDownListener when the reported video duration
        // is unusable.
        paidCountTime = intent.getIntExtra("paidCountTime",30);
        // The launchers put offer.getOriType() here. Landscape is used only when the extra is
        // missing.
        orientation = intent.getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 默认横屏
        orientationFrom = intent.getIntExtra("orientationFrom", 1);
        endDownBtnText = intent.getStringExtra("key_enddownbtntext");
        endDownBtnBgColor = intent.getStringExtra("key_enddownbtnbgcolor");
        endShopPic = intent.getStringExtra("key_endshoppic");
        endDownBtnTextColor = intent.getStringExtra("key_enddownbtntextcolor");
        endDownBtnEdgeColor = intent.getStringExtra("key_enddownbtnedgecolor");
        endCardUrl = intent.getStringExtra("key_endcardurl");
        endCardId = intent.getStringExtra("key_endcardid");
        endCardMd5 = intent.getStringExtra("key_endcardmd5");
        showType = intent.getIntExtra("showType",-1);
        // Stored from the extra. The value defaults to 1 when the extra is missing.
        ifShowEndcard = intent.getIntExtra("if_show_endcard",1);
        // Timestamp of the click that opened the ad. It is 0 when absent and is used to compute
        // clickOffset.
        clickTime = intent.getLongExtra("clickTime",0);
        videoType = intent.getIntExtra("video_type", -1);
        // The offer's orientation is applied before the layout is inflated.
        setRequestedOrientation(orientation);
        // Created before any reporting call that reads activityRef.get().
        activityRef = new WeakReference<>(this);
        // Every findViewById below depends on this layout being set first.
        setContentView(R.layout.sansdk_layout_webview);

        // 初始化组件
        playWebView = findViewById(R.id.san_wv_play);
        // Only this container's margins are changed by adjustLayoutMargins.
        containerLayout = findViewById(R.id.rl_container);

        // 初始化组件
        privacyView = findViewById(R.id.iv_leftad);
        // Built-in fallback, replaced by the configured privacy URL once the SDK config is ready.
        String privacyUrl = "http://policy.example/sdk/policy.html";
        if(SenSdkCore.getInstance().isConfigReady()){
            privacyUrl = SenSdkCore.getInstance().getConfig().getAdSettings().getPrivacyUrl();
        }
        // The badge receives the orientation along with the URL.
        privacyView.setPrivacyUrl(privacyUrl,orientation);
        closeView = findViewById(R.id.iv_close);
        loadingText = findViewById(R.id.loadingText);
        loadingLayout = findViewById(R.id.loadingLinearLayout);
        // Computed after showType and placementId are read, since it depends on both.
        trackingParams = AdHelper.buildTrackingParams(this,showType,placementId);
        // Without a ready config, or with no milestones configured, the list stays empty and the
        // countdown listeners send no progress reports.
        if(SenSdkCore.getInstance().isConfigReady()){
            if(SenSdkCore.getInstance().getConfig().getAdSettings().getProgressMilestones() != null){
                // The milestones are compared with playTime / duration in the listeners, so they
                // share that 0-to-1 scale. Sorting ascending lets the listeners always check and
                // remove index 0 first.
                progressMilestones.addAll(SenSdkCore.getInstance().getConfig().getAdSettings().getProgressMilestones());
                // 对 ArrayList 进行排序
                Collections.sort(progressMilestones);
            }
        }

        // The close button chooses among three exits: reward unlocked (canReward), countdown
        // finished (isCompleted), or neither, which pauses playback and asks the user to confirm.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reward path. It reports the bonus, then the close report, the app close callback
                // and a background refresh of cached offers, all before finish().
                if(canReward){
                    // The close button's counted value, or 0 when the view is missing. The same
                    // value is reused as play time in each close branch.
                    int finalPlayTime = closeView !=null?closeView.getCurrentCostValue():0;

                    if(canReward){
                        // 回调sdk上报服务器 奖励激活弹窗
                        EventTracker.getInstance(WebViewContainerActivity.this).reportOfferBonus(placementId, AdHelper.buildTrackingParams(WebViewContainerActivity.this,showType,placementId), offerId, isIveOffer ? "1" : "2", amount, sessionId, videoType);
                    }
                    SenSdkCore.getInstance().reportRewardClose(placementId, campaignId, finalPlayTime+"",offerId,amount,sessionId,oldSessionId,isIveOffer ? "1":"2",isCompleted(),isClosed,false,showType,videoType,null,"",leadVideoFlag,"-1","-1",videoUrl.startsWith("file:///")?"0":"1");
                    reportPlayClose();
                    reportCachedOffers();
                    finish();
                }else if(isCompleted){
                    int finalPlayTime = closeView !=null?closeView.getCurrentCostValue():0;
                    if(canReward){
                        EventTracker.getInstance(WebViewContainerActivity.this).reportOfferBonus(placementId, AdHelper.buildTrackingParams(WebViewContainerActivity.this,showType,placementId), isIveOffer ? "1" : "2",offerId, amount, sessionId, videoType);
                    }
                    SenSdkCore.getInstance().reportRewardClose(placementId, campaignId, finalPlayTime+"",offerId,amount,sessionId,oldSessionId,isIveOffer ? "1":"2",isCompleted(),isClosed, false, showType,videoType,null,"", leadVideoFlag,"-1","-1",videoUrl.startsWith("file:///")?"0":"1");

                    // Notifies the SDK that the rewarded session ended, before the app close
                    // callback in reportPlayClose.
                    SenSdkCore.getInstance().onRewardedEnd(placementId);
                    reportPlayClose();
                    reportCachedOffers();

                    // finish() comes last, so every report above is issued while the activity is
                    // still alive.
                    finish();
                }else {
                    // 弹出视频返回确认框
                    pauseWebView();

                    // 关闭广告事件上报 无奖励
                    int finalPlayTime = closeView !=null?closeView.getCurrentCostValue():0;
                    // The no-bonus close is reported as soon as the dialog opens, even if the user
                    // then keeps watching.
                    SenSdkCore.getInstance().reportCloseNoBonus(placementId, trackingParams, offerId, campaignId, sessionId, finalPlayTime, videoType, leadVideoFlag,"-1","-1",videoUrl.startsWith("file:///")?"0":"1");

                    // 弹出弹窗  dialog WebViewContainerActivity
                    AdDialog.showReturnDialog(WebViewContainerActivity.this, showType, gameName, gameScore, iconUrl,clickUrl, placementId, campaignId,amount,unit,new AdDialog.DialogListener() {
                        // Continue resumes the WebView, countdown and media paused before the
                        // dialog opened.
                        @Override
                        public void onContinueWatching() { // 继续观看
                            resumeWebView();
                        }

                        // Confirmed exit reports no-bonus only while the reward is still locked,
                        // then follows the same close sequence as the other branches.
                        @Override
                        public void onConfirmExit(Object... extras) { // 退出确认

                            // 回调sdk上报服务器 无奖励用户关闭广告
                            int curPlayTime = closeView !=null?closeView.getCurrentCostValue():0;
                            if(!canReward) {
                                EventTracker.getInstance(WebViewContainerActivity.this).reportOfferNoBonus(placementId,  AdHelper.buildTrackingParams(WebViewContainerActivity.this,showType,placementId), offerId, isIveOffer ? "1" : "2", videoType, sessionId);
                            }
                            // Uses curPlayTime read at confirmation, so time spent with the dialog
                            // open (countdown paused) is not counted.
                            SenSdkCore.getInstance().reportRewardClose(placementId, campaignId, curPlayTime+"",offerId,amount,sessionId,oldSessionId, isIveOffer ? "1":"2",isCompleted(),isClosed, false, showType,videoType,null,"", leadVideoFlag,"-1","-1",videoUrl.startsWith("file:///")?"0":"1");

                            if(isIveOffer) {
                                SenSdkCore.getInstance().onRewardedEnd(placementId);
                            }else {
                                SenSdkCore.getInstance().onRewardedEnd(placementId);
                            }

                            // The app close callback, the offer refresh and finish() run in the
                            // same order as in the other exits.
                            reportPlayClose();
                            reportCachedOffers();
                            finish();
                        }

                        // Viewing details resumes playback, the same as continuing.
                        @Override
                        public void onViewDetails() { // 查看详情
                            resumeWebView();
                        }


                        // Reports a click of type "5". Other click types in this class are "3" for
                        // the endcard cover and button, "4" for the no-ad dialog and "8" for
                        // reportPlayEvent.
                        @Override
                        public void onViewProduct(View mView) { // 查看商品
                            SenSdkCore.getInstance().reportClickEvent("",
                                                    placementId,
                                                    campaignId,
                                                    offerId,
                                                    clickUrl,
                                                    appstoreUrl,
                                                    videoType,
                                                    "5",
                                                    getJumpUrl(),
                                                    isIveOffer ? "1": "2",
                                                    false,
                                                    showType,
                                                    sessionId,
                                                    oldSessionId,
                                                    canReward,
                                                    getCurrentCostValue()+"",
                                                    buildEventInfo() );
                        }

                        @Override
                        public void onClaimReward() { // 领取
                        }

                    });
                }
            }
        });
        // Creation timestamp. reportPlayCompleted and reportPlayClosed measure the stay duration
        // from it.
        startTime = System.currentTimeMillis();
        // Time from the last ping to the click that opened this ad. For example, a click at 10500
        // ms after a ping at 10000 ms gives 500. The value travels in the error reports.
        clickOffset = clickTime - PingUtil.getLastPingTime();

        // 自动关闭倒计时
        startAutoCloseTimer();

        // 初始化WebViews
        setupPlayWebView();
        // applyWebSettings (inherited) is also re-run on focus gain, configuration change, resume
        // and endcard display.
        applyWebSettings();
        // Must run after setContentView. It also loads the endcard icon and cover images.
        initEndcardViews();

        // Runs before the mask and loading views are looked up, and only changes the container's
        // margins.
        adjustLayoutMargins(orientation);

        // These views are assigned here, after setupPlayWebView. Code reached from the subclass
        // hooks therefore cannot use them during creation.
        iconLayout = findViewById(R.id.icon_layout);
        gameIcon = findViewById(R.id.game_icon);
        mask = findViewById(R.id.mask);
        loadingBar = findViewById(R.id.loading_bar);

        // Loads the local preloaded icon when one is valid, otherwise the remote URL.
        loadImageWithCache( iconUrl,gameIcon);
        // The launcher has already parsed the color into an int. The value is 0 when the extra is
        // absent.
        transBgColor = getIntent().getIntExtra("transBgColor", 0);

        transProgColor = getIntent().getIntExtra("transProgColor", 0);

        // Styled mask and bar for transition types 0 and 1. Other types keep the layout's default
        // drawables.
        if(transType == 0 || transType == 1) {
            // 新版蒙层切换

            loadTextColor = getIntent().getIntExtra("load_text_color_value", 0);
            loadFrameColor = getIntent().getIntExtra("load_frame_color_value", 0);
            loadingText.setTextColor(loadTextColor);

            // 蒙层加载 icon
            mask.setBackgroundColor(transBgColor);
            // The icon block is shown only in this styled branch.
            iconLayout.setVisibility(View.VISIBLE);


                    // Rounded 9dp frame around the loading text and bar, filled with
                    // loadFrameColor.
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setShape(GradientDrawable.RECTANGLE); // 矩形
                    gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT); // 线性渐变
                    // 设置四个圆角的半径
                    gradientDrawable.setCornerRadius(DensityUtil.dpToPx(9));
                    // 单一颜色 资源
                    gradientDrawable.setColor(loadFrameColor);
                    loadingLayout.setBackground(gradientDrawable);

            // 进度条：底层为边框色圆角矩形，上层为按进度缩放的进度色圆角矩形
            ScaleDrawable sd = new ScaleDrawable(createRoundRect(transProgColor,DensityUtil.dpToPx(9)), Gravity.LEFT, 1, 0);
            // Layer 0 is the frame-colored track. Layer 1 is a left-anchored ScaleDrawable with
            // full width scaling and no height scaling, so its visible width follows the bar's
            // level.
            Drawable[] drawables = new Drawable[2];
            drawables[0]=createRoundRect(loadFrameColor,DensityUtil.dpToPx(9));
            drawables[1]=sd;

            LayerDrawable ld = new LayerDrawable(drawables);
            // The layered drawable replaces the bar's default progress drawable.
            loadingBar.setProgressDrawable(ld);
        }
        loadingBar = findViewById(R.id.loading_bar);
        // Starts at 3 so some progress shows before startLoadingProgress begins adding to it.
        loadingBar.setProgress(3);

        // Advances the bar on a timer until hideLoadingView starts the opening animation.
        startLoadingProgress();

        // 启动缓存视频封面线程
        if (!TextUtils.isEmpty(coverUrl)) {
            // Downloads the cover in the background. localCoverPath is computed at once from the
            // URL's file name, so the file may not exist yet; injectEndcardData checks both the
            // file and getDownloaded().
            coverTask = new CoverPreloadTask(this, coverUrl);
            coverTask.execute();
            localCoverPath = StorageUtils.getStoragePath(this, "local_cover")
                    + File.separator + CoverPreloadTask.extractFileName(coverUrl);
        }
        if (!TextUtils.isEmpty(iconUrl)) {
            // Same preload for the icon, stored in the same "local_cover" folder.
            iconTask = new CoverPreloadTask(this, iconUrl);
            iconTask.execute();
            localIconPath = StorageUtils.getStoragePath(this, "local_cover")
                    + File.separator + CoverPreloadTask.extractFileName(iconUrl);
        }
        // 上报点击事件
        EventTracker.getInstance(activityRef.get()).reportClick(placementId, AdHelper.buildTrackingParams(activityRef.get(),showType,placementId), offerId, EnvironmentInfo.getNetworkState(activityRef.get()), isIveOffer ? "1" : "2", videoType, sessionId,"6");
        // Follows the click URL's redirects in the background
        SenSdkCore.getInstance().followClickUrl(activityRef.get(), placementId, clickUrl, appstoreUrl, pkgName, "6",false,showType,videoType,sessionId, oldSessionId, new SenSdkCore.UrlListener() {
                    @Override
                    public void onUrlResult(String url, String sourceString) {
                        // Assigned from the listener callback, whichever thread followClickUrl
                        // uses for it.
                        jumpUrl = url;
                    }
            });

        // Signal updates start here. onPause turns them off with LISTEN_NONE and onResume
        // registers them again.
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneListener = new SignalStrengthListener();
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);


    }

    //loading 进度条产生圆角Drawable
    private Drawable createRoundRect(int color,int radius) {
        // Solid rectangle with rounded corners. The radius is in pixels, and callers convert from
        // dp first.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE); // 矩形
        // 单一颜色 资源
        gradientDrawable.setColor(color);
        gradientDrawable.setCornerRadius(radius);
        return gradientDrawable;
    }

    /**
     * 上报本地保存的单子
     */
    private void reportCachedOffers() {
        // Runs on a new thread. It uses the SDK's current activity as context unless that activity
        // is null or finishing, in which case this activity is used. The same choice is made for
        // prepareOffers and for the DataBaseStorage lookup whose getAllOffers(1) result is passed
        // in.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SenSdkCore.getInstance().offerManager.prepareOffers(SenSdkCore.getInstance(), (SenSdkCore.getInstance().currentActivity == null || SenSdkCore.getInstance().currentActivity.isFinishing()) ? WebViewContainerActivity.this : SenSdkCore.getInstance().currentActivity, DataBaseStorage.getInstance((SenSdkCore.getInstance().currentActivity == null || SenSdkCore.getInstance().currentActivity.isFinishing()) ? WebViewContainerActivity.this : SenSdkCore.getInstance().currentActivity).getAllOffers(1), placementId, false, SenSdkCore.getInstance().offerManager.cacheListener);
            }
        }).start();
    }

    /**
     * Sets up the play WebView, registers the subclass's JS controller and loads the page that
     * getPlayType selects.
     */
    @SuppressLint("JavascriptInterface")
    private void setupPlayWebView() {
        WebSettings settings = playWebView.getSettings();
        // Needed for the controller interface and for the javascript: calls in pauseMedia and
        // resumeMedia.
        settings.setJavaScriptEnabled(true);

        // A cached copy is used whenever one exists, and the network only otherwise.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        settings.setDomStorageEnabled(true);
        // Uses the app's cache directory for the WebView application cache.
        settings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());

        // 允许加载本地文件
        settings.setAllowFileAccess(true);
        // 开启 webview 缓存
        settings.setAppCacheEnabled(true);
        // 设置渲染优先级为高
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // On Lollipop and later, http content may load inside https pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 设置webview支持http和https数据的混合显示
            playWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // 支持视频自动播放
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets the video start without a user tap.
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        // 创建对应 JSBridge
        videoController = createVideoController();

        // JS 接口
        playWebView.addJavascriptInterface(videoController, getJsInterfaceName());

        // Every navigation is passed to WebviewActivity.routeNavigation, whose return value
        // decides whether the WebView loads the URL itself.
        playWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return WebviewActivity.routeNavigation(WebViewContainerActivity.this, view, url);
            }
        });

        playWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

        // 是否为引导视频
        String loadPath;
        // Play type 2 wraps the video in the local SAN-H5.html player, with the URL-encoded video
        // URL and the campaign id as query parameters. For example, "a/b c.mp4" is encoded as
        // "a%2Fb+c.mp4".
        if(getPlayType() == 2){
            // 引导视频

            try {
                // Nothing loads unless checkAppAvailable passes.
                if (SenSdkCore.getInstance().checkAppAvailable(this)) {
                    loadPath = "file://" + StorageUtils.getStoragePath(this, "localVideo") + "/SAN-H5.html";
                    loadPath = loadPath + "?videoUrl=" + URLEncoder.encode(videoUrl, "UTF-8") + "&campaignid=" + campaignId;
                    playWebView.loadUrl(loadPath);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }else if (getPlayType() == 1){
            // Play type 1 loads videoUrl directly. Any other play type loads no page.
            loadPath = videoUrl;
            playWebView.loadUrl(loadPath);
        }



        // The view is made visible whether or not a page was loaded.
        playWebView.setVisibility(View.VISIBLE);
    }
    /**
     * Returns 0 when the close button is missing, so reports never need their own null check.
     */
    public int getCurrentCostValue() {
        return closeView != null ? closeView.getCurrentCostValue() : 0;
    }
    /**
     * Extra info attached to click reports: the current cost value, "0" or "1" for a local or
     * remote video, the lead-video flag, and fixed "-1" values for the extra state and extra flag.
     */
    public AdEventData buildEventInfo(){
        AdEventData info = new AdEventData();
        info.setCostTime(getCurrentCostValue() + ""); // 耗时
        info.setCached(videoUrl.startsWith("file:///") ? "0" : "1");//是否缓存
        info.setExtraState("-1");
        info.setLeadVideoFlag(leadVideoFlag);
        info.setExtraFlag("-1");
        return info;
    }


    /**
     * 非全面屏留白区域处理
     * @param orientation
     */
    public void adjustLayoutMargins(int orientation) {
        // 获取屏幕宽度和高度
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        // Uses the long and short edges, so the result does not depend on the current rotation.
        int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        // Long edge of the screen in pixels.
        int maxValue = screenWidth > screenHeight ? screenWidth : screenHeight;
        // Short edge of the screen in pixels.
        int minValue = screenWidth < screenHeight ? screenWidth : screenHeight;
        int margin;
        // The surplus beyond 16:9 is margin = long − short × 16/9. For example, 1080×2340 gives
        // 2340 − 1920 = 420, halved to 210 px per side. The two listed long edges keep the whole
        // surplus; 1080×2076 gives 156.
        if(maxValue == 2076 || maxValue == 2030){
            margin = (int)(maxValue - minValue * (16f/9f));
        }else {
            margin = (int)(maxValue - minValue * (16f/9f)) / 2;
        }
        playWebView.post(new Runnable() {
            @Override
            public void run() {
                // 等待布局完成后再获取宽度
                int width1 = containerLayout.getWidth();
                int height1 = containerLayout.getHeight();

                // 等待布局完成后再获取宽度
                int playWidth = playWebView.getWidth();
                int playHeight = playWebView.getHeight();

            }
        });

        // 计算留白的宽度
        boolean isFullScreen = (margin > 0);

        // 在此调整组件布局
        if (isFullScreen == false || margin <= 0 || screenWidth <= 0 || screenHeight <= 0) {
            // A screen at or below 16:9 gives a margin of 0 or less and keeps the layout
            // unchanged. For example, 1080×1920 gives 0.
            return;
        }

        // Only the container's params are changed below.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) containerLayout.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) privacyView.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) closeView.getLayoutParams();
        // Portrait gets top and bottom margins and landscape gets left and right margins. Other
        // orientation constants change nothing.
        if(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            layoutParams.setMargins(0, margin, 0, margin);
            containerLayout.setLayoutParams(layoutParams);
        }else if(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ){
            layoutParams.setMargins(margin, 0, margin, 0);
            containerLayout.setLayoutParams(layoutParams);
        }

    }


    /**
     * A second call while a timer already exists does nothing. The length is the configured
     * auto-close seconds when config is ready, otherwise the static value (15 at first). Because
     * the field is static, a configured value carries over to later instances.
     */
    public void startAutoCloseTimer() {
        if (autoCloseTimer == null) {

            if(SenSdkCore.getInstance().isConfigReady()){
                countdownSeconds = SenSdkCore.getInstance().getConfig().getAdSettings().getAutoCloseSeconds();
            }
            // Counts down countdownSeconds × 1000 ms with one tick per second. For example, 15
            // gives 15000 ms and 15 ticks.
            autoCloseTimer = new CountDownTimer(countdownSeconds * 1000, 1000) { // 倒计时，每秒回调一次
                @Override
                public void onTick(long millisUntilFinished) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }

                @Override
                public void onFinish() {

                    // Reached only if hideLoadingView never cancelled the timer, meaning loading
                    // did not finish in time. The ad is then shut down behind the no-ad dialog and
                    // a completion record is saved.
                    closeAdPlayback();
                    reportPlayCompleted();
                }
            };
            autoCloseTimer.start();
        }
    }

    /**
     * Runs its body once: isClosed blocks repeat calls and, once set, lets the back key through in
     * dispatchKeyEvent.
     */
    public void closeAdPlayback() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check runs on the UI thread, so two close calls cannot both pass it.
                if (isClosed) { // 已关闭过
                    return;
                }
                isClosed = true;

                // Also cancels the auto-close timer and removes the mask.
                hideLoadingView(); // 隐藏loading

                if (playWebView != null) {
                    // Swaps the player page for a black page so the video stops showing before the
                    // view is hidden.
                    String data = "html><title></title><body style=\"background-color:rgba(0,0,0,1)\"></body></html>";
                    playWebView.loadData(data, "text/html", "UTF -8");

                    playWebView.setVisibility(View.GONE);
                }

                // 结束落地页
                if (endcardWebView != null) {
                    endcardWebView.setVisibility(View.GONE);
                }

                // Stops the close countdown so it cannot finish behind the dialog.
                if (closeView != null) {
                    closeView.pause();
                }

                // 弹出弹窗  dialog WebViewContainerActivity
                AdDialog.showNoAdDialog(WebViewContainerActivity.this,  iconUrl, gameScore,gameName, new AdDialog.DialogListener() {
                    // The same close sequence as the return dialog, but with no bonus report and
                    // no exit animation (overridePendingTransition(0,0) right after finish()).
                    @Override
                    public void onConfirmExit(Object... extras) { // 退出确认

                        // 回调sdk上报服务器 无奖励用户关闭广告
                        int curPlayTime = closeView !=null?closeView.getCurrentCostValue():0;
                        // isClosed is already true here, so the close report always carries it as
                        // set.
                        SenSdkCore.getInstance().reportRewardClose(placementId, campaignId, curPlayTime+"",offerId,amount,sessionId,oldSessionId, isIveOffer ? "1":"2",isCompleted(),isClosed, false, showType,videoType,null,"", leadVideoFlag,"-1","-1",videoUrl.startsWith("file:///")?"0":"1");

                        reportPlayClose();
                        reportCachedOffers();
                        finish();
                        overridePendingTransition(0,0);
                    }

                    @Override
                    public void onViewDetails() { // 查看详情
                    }


                    // Product clicks from this dialog are reported with click type "4".
                    @Override
                    public void onViewProduct(View mView) { // 查看商品
                        SenSdkCore.getInstance().reportClickEvent("",
                                placementId,
                                campaignId,
                                offerId,
                                clickUrl,
                                appstoreUrl,
                                videoType,
                                "4",
                                getJumpUrl(),
                                isIveOffer ? "1":"2",
                                false,
                                showType,
                                sessionId,
                                oldSessionId,
                                canReward,
                                getCurrentCostValue()+"",
                                buildEventInfo() );

                    }

                    @Override
                    public void onClaimReward() { // 领取

                    }

                    @Override
                    public void onContinueWatching() { // 继续观看

                    }
                });
            }
        });

    }

    /**
     * Reports a click of type "8". Its offer-type argument is the fixed string "3" rather than the
     * "1"/"2" IVE flag used elsewhere.
     */
    public void reportPlayEvent() {
        SenSdkCore.getInstance().reportClickEvent("",
                placementId,
                campaignId,
                offerId,
                clickUrl,
                appstoreUrl,
                videoType,
                "8",
                getJumpUrl(),
                "3",
                false,
                showType,
                sessionId,
                oldSessionId,
                canReward,
                getCurrentCostValue()+"",
                buildEventInfo() );
    }

    /**
     * 过程中的数据回传
     */
    public void reportWatchProgress(){
        // Sends the same report as a real close, with the current cost value, but only while the
        // activity is not finishing.
        if(!isFinishing()){
            int finalPlayTime = closeView !=null?closeView.getCurrentCostValue():0;
            SenSdkCore.getInstance().reportRewardClose(placementId, campaignId, finalPlayTime+"",offerId,amount,sessionId,oldSessionId,isIveOffer ? "1":"2",isCompleted(),isClosed,false,showType,videoType,null,"",leadVideoFlag,"-1","-1",videoUrl.startsWith("file:///")?"0":"1");
        }
    }

    /**
     * Called when the auto-close timer fires. It reports broadcast time with completion 1 or 0, an
     * interrupt of type "1", and stores an error record that includes the ping results.
     */
    public void reportPlayCompleted(){
        EventTracker.getInstance(this).reportBroadcastTime(placementId, AdHelper.buildTrackingParams(WebViewContainerActivity.this,showType,placementId), offerId, EnvironmentInfo.getNetworkState(WebViewContainerActivity.this), isIveOffer ? "1" : "2", videoType, sessionId, 0L,isCompleted() ? 1:0);

        // showEndcardControls sets endTime when the endcard appears. If it never did, now is used,
        // so the stay runs from creation to the endcard or to this moment.
        if (endTime <= 0) {
            endTime = System.currentTimeMillis();
        }

        // Stay duration in milliseconds. For example, creation at 1000 and endcard at 31000 gives
        // 30000.
        long stayDuration = endTime - startTime;

        long interruptTime = System.currentTimeMillis(); // 中断时间
        EventTracker.getInstance(WebViewContainerActivity.this).reportInterrupt(placementId, AdHelper.buildTrackingParams(WebViewContainerActivity.this,showType,placementId), offerId, isIveOffer ? "1" : "2", sessionId, "1", stayDuration, interruptTime, videoType, EnvironmentInfo.getNetworkState(WebViewContainerActivity.this));

        // 拼接PING结果
        StringBuffer pingRes = new StringBuffer();
        // Joins each stored ping result followed by a comma, in the map's iteration order. For
        // example, values a and b give "a,b,".
        for(Map.Entry<String,String> entry :PingUtil.pingResults.entrySet()){
            String value = entry.getValue();
            pingRes.append(value);
            pingRes.append(",");
        }

        // Interrupt type "1" with play time 0. reportPlayClosed builds the same record with type
        // "3" and the close button's cost value.
        ErrorData errorData = new ErrorData(campaignId, placementId, interruptTime, isIveOffer ? "1" : "2", "1", null, SenSdkCore.getInstance().getUserId() + "", sessionId, offerId, oldSessionId, stayDuration, 0, videoType, videoUrl.startsWith("file:///") ? 0 : 1, PingUtil.isPingSuccess(), PingUtil.getPingAddress(), clickOffset, PrefsUtil.getString2(WebViewContainerActivity.this,"android_debug_",""),pingRes.toString(),null,leadVideoFlag,trackingParams,DebugFlags.enabled ? "1":"0",leadVideoFlag,"-1","-1","-1","");

        // 保存上报信息
        SenSdkCore.getInstance().saveErrorReport(placementId, errorData, false,showType,videoType);
    }

    /**
     * Unlike reportPlayCompleted, the stay always runs to now and ignores endTime.
     */
    public void reportPlayClosed() {
        // 记录播放进度和完整率
        long interruptTime = System.currentTimeMillis(); // 中断时间
        long stayDuration = interruptTime - startTime;

        // The close button's counted value is stored as the play time in the error record.
        long closeBtnDisplayPlayTime = closeView !=null?closeView.getCurrentCostValue():0;
        // Interrupt type "3" marks a user close, as opposed to the timeout's "1".
        EventTracker.getInstance(this).reportInterrupt(placementId, AdHelper.buildTrackingParams(WebViewContainerActivity.this,showType,placementId),offerId, isIveOffer ? "1" : "2", sessionId, "3", stayDuration, interruptTime, videoType, EnvironmentInfo.getNetworkState(this));

        // 拼接PING结果
        StringBuffer pingRes = new StringBuffer();
        // Joined the same way as in reportPlayCompleted.
        for(Map.Entry<String,String> entry :PingUtil.pingResults.entrySet()){
            String value = entry.getValue();
            pingRes.append(value);
            pingRes.append(",");
        }
        // Saved with the flag true, while reportPlayCompleted saves with false.
        ErrorData errorData = new ErrorData(campaignId,
                placementId,
                interruptTime,
                isIveOffer?"1":"2",
                "3",
                null,
                SenSdkCore.getInstance().getUserId()+"",
                sessionId,
                offerId,
                oldSessionId,
                stayDuration,
                closeBtnDisplayPlayTime,
                videoType,
                videoUrl.startsWith("file:///")?0:1,
                PingUtil.isPingSuccess(),
                PingUtil.getPingAddress(),
                clickOffset,
                PrefsUtil.getString2(this, "android_debug_", ""),
                pingRes.toString(),
                null,
                leadVideoFlag,
                trackingParams,
                DebugFlags.enabled ? "1":"0",
                leadVideoFlag,"-1","-1","-1","");

        // 保存上报信息
        SenSdkCore.getInstance().saveErrorReport(placementId, errorData, true,showType,videoType);
    }


    /**
     * canReward unlocks the rewarded close path, the native endcard and the delayed close button.
     * It returns to false only through a call with false.
     */
    public void updateCanReward(boolean show) {
        canReward = show;
    }

    /**
     * Same effect as updateCanReward.
     */
    public void setCanReward(boolean canReward) {
        updateCanReward(canReward);
    }

    /** Tells the app that the ad closed: a rewarded ad (showType 0) or a PlayIcon's ad (2). */
    public void reportPlayClose() {
        // Any other showType sends no app callback.
        if (showType == 0) {
            SenSdkCore.getInstance().getListener().onRewardedAdClosed(placementId);
        } else if (showType == 2) {
            SenSdkCore.getInstance().getListener().onPlayIconAdHided(placementId);
        }
    }

    /**
     * Signal updates stop before the activity pauses, and then the WebView, countdown and media
     * are paused.
     */
    @Override
    protected void onPause() {
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        super.onPause();

        pauseWebView();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Settings are re-applied each time the window regains focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Losing focus changes nothing here.
        if (hasFocus) {
            applyWebSettings();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Exceptions from re-applying settings after a configuration change are printed and do not
        // propagate.
        try {
            applyWebSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls WebView.onPause through reflection and records webViewPaused, so resumeWebView calls
     * onResume only after a matching pause. If the reflective call throws, the countdown and media
     * pause steps are skipped.
     */
    public void pauseWebView() {
        try {
            if (playWebView != null) {
                playWebView.getClass().getMethod("onPause").invoke(playWebView, (Object[]) null);
                webViewPaused = true;
            }

            // Stops the close countdown so paused time is not counted.
            if (closeView != null) {
                closeView.pause();
            }

            // Sends the page's own pause or mute call on top of WebView.onPause.
            pauseMedia();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Registers signal updates again, mirroring onPause.
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        super.onResume();

        resumeWebView();
    }

    /**
     * Nothing resumes while an AdDialog is showing, so the countdown and video stay paused under
     * the dialog.
     */
    private void resumeWebView() {
        applyWebSettings();

        try {

            // The early return comes after applyWebSettings, so settings are re-applied even while
            // a dialog is open.
            if(AdDialog.isDialogShowing()){
                return;
            }
            // onResume is only called after a pause recorded by pauseWebView, so repeated resumes
            // do not invoke it twice.
            if (webViewPaused) {
                if (playWebView != null) {

                    playWebView.getClass().getMethod("onResume").invoke(playWebView, (Object[]) null);
                }
                webViewPaused = false;
            }

            if (closeView != null) {
                closeView.resume();
            }

            // Sends the page its resume or unmute call.
            resumeMedia();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tears down in order: preload tasks and the auto-close timer, the WebViews, the close
     * countdown, super, then the SDK-wide webView held by SenSdkCore, which is destroyed and
     * cleared.
     */
    @Override
    protected void onDestroy() {

        if (coverTask != null) {
            coverTask.cancel(true);
        }
        if (iconTask != null) {
            iconTask.cancel(true);
        }
            // 清理定时器关闭广告
        if (autoCloseTimer != null) {
            // Stops the timer so its onFinish cannot call closeAdPlayback on a destroyed activity.
            autoCloseTimer.cancel();
        }
        destroyWebViews();

        if (closeView != null) {

            // Stops the close button's countdown and its callbacks.
            closeView.cancle();

        }

        webViewPaused = false;
        super.onDestroy();

        // The shared SDK WebView is destroyed here and its reference is set to null.
        if (SenSdkCore.getInstance().webView != null) {

            SenSdkCore.getInstance().webView.destroy();
            SenSdkCore.getInstance().webView = null;
        }
    }

    /**
     * clearCache(false) drops only the in-memory cache and keeps disk files. Each WebView is set
     * to null afterwards, so later callbacks that test for null skip it.
     */
    private void destroyWebViews() {

        // Play WebView teardown.
        if (playWebView != null) {
            playWebView.clearCache(false);
            try {

                playWebView.destroy();
                playWebView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            playWebView = null;
        }

        // Endcard WebView teardown, done the same way.
        if (endcardWebView != null) {
            endcardWebView.clearCache(false);
            try {

                endcardWebView.destroy();
                endcardWebView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            endcardWebView = null;
        }
    }

    /**
     * 阻断关闭事件
     *
     * @param event
     * @return
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is consumed, returning true for both press and release, until
        // closeAdPlayback sets isClosed. All other keys pass through.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            if (isClosed) {
                return super.dispatchKeyEvent(event);
            } else {
                return true;
            }
        } else {
            return super.dispatchKeyEvent(event);
        }
    }


    /**
     * Delegates to launchVideoActivity with the same arguments.
     */
    public static void launch(Activity activity, String placementId, String videoUrl, Offer offer, String amountUrl, int transBgColor, int transProgColor, int orientationFrom, int showType, int videoType, long clickTime) {
        launchVideoActivity(activity, placementId, videoUrl, offer, amountUrl, transBgColor, transProgColor, orientationFrom, showType, videoType, clickTime);
    }

    /**
     * Packs the offer into the extras that onCreate reads back. offer.getOriType() chooses the
     * class: the portrait constant opens the portrait activity and any other value opens the
     * landscape one.
     */
    public static void launchVideoActivity(Activity activity, String placementId, String videoUrl, Offer offer, String amountUrl, int transBgColor, int transProgColor,int orientationFrom, int showType,int videoType,long clickTime) {
        // Also sent as the "orientation" extra, which onCreate applies with
        // setRequestedOrientation.
        int oriType = offer.getOriType();
        Intent intent = new Intent(activity, oriType == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? VideoContainerPortActivity.class : VideoContainerLandActivity.class);
        String campaignId = offer.getCampaignid();
        String offerId = offer.getOfferid();
        String newSessionId = offer.getNewSessionId();
        String reqId = offer.getReq_id();
        String amount = offer.getAdCurrencyAmount();
        String unit = offer.getAdCurrencyUnit();
        String wallCover = offer.getWallCover();
        String wallIcon = offer.getWallIcon();
        String wallDownloads = offer.getWallDownloads();
        String pkgName = offer.getAdPkg();
        String wallTitle = offer.getWallTitle();
        String endcardDes = offer.getEndcardDes();
        String wallRate = offer.getWallRate();
        String clickUrl = offer.getAdClickUrl();
        String appstoreUrl = offer.getAppstore_url();
        String impressionUrl = offer.getAdImpressionUrl();
        int ifShowEndcard = offer.getIf_show_endcard();

        // 任务类型参数
        boolean isIveOffer = offer.getOfferType() == 1;
        boolean isIveOfferRewardedByLastState = offer.isIveIsRewardedByLastState();
        int paidCountTime = offer.getPaidCountTime();
        // 评分换算：映射为 4、4.5、5 三档
        float score = 4;
        try {
            float parsedScore = TextUtils.isEmpty(wallRate) ? 4 : Float.parseFloat(wallRate);
            // Bands the score: "4.7" → 5, "4.5" → 5 (the first test includes 4.5), "4.2" → 4.5,
            // "3.8" → 4, empty → 4. An unparsable string throws NumberFormatException and falls
            // back to 4.
            if ((parsedScore >= 4.5 && parsedScore <=5)|| parsedScore >= 5) {
                score = 5f;
            } else if(parsedScore >= 4 && parsedScore <= 4.5){
                score = 4.5f;
            }
        } catch (Exception e) {
           e.printStackTrace();
           score = 4;
        }
        // endcard相关参数
        String endcardUrl = offer.getEndcardUrl();
        String endcardId = offer.getEndcardId();
        String endcardMd5 = offer.getEndcardMd5();
        String endDownBtnText = offer.getEndDownBtnText();
        String endDownBtnBgColor = offer.getEndDownBtnBgColor();
        String endShopPic = offer.getEndShopPic();
        String endDownBtnTextColor = offer.getEndDownBtnTextColor();
        String endDownBtnEdgeColor = offer.getEndDownBtnEdgeColor();
        // The endcard styling and file fields are passed through unchanged for injectEndcardData
        // and showEndcard.
        intent.putExtra("key_enddownbtntext",endDownBtnText);
        intent.putExtra("key_enddownbtnbgcolor",endDownBtnBgColor);
        intent.putExtra("key_endshoppic",endShopPic);
        intent.putExtra("key_enddownbtntextcolor",endDownBtnTextColor);
        intent.putExtra("key_enddownbtnedgecolor",endDownBtnEdgeColor);
        intent.putExtra("key_endcardurl",endcardUrl);
        intent.putExtra("key_endcardid",endcardId);
        intent.putExtra("key_endcardmd5",endcardMd5);

        // 回传给ecs video类型
        intent.putExtra("video_type",videoType);


        intent.putExtra("campaignid", campaignId);
        intent.putExtra("offerid", offerId);
        intent.putExtra("sessionid", newSessionId);
        // The offer's request id is sent as the old session id.
        intent.putExtra("old_sessionid",reqId);
        intent.putExtra("isIveOffer",isIveOffer);
        intent.putExtra("isIveOfferRewardedByLastState",isIveOfferRewardedByLastState);
        intent.putExtra("placementId", placementId);
        intent.putExtra("clickUrl",clickUrl);
        intent.putExtra("appstore_url",appstoreUrl);
        intent.putExtra("impressionUrl",impressionUrl);
        intent.putExtra("videoUrl", videoUrl);
        intent.putExtra("orientation", oriType);
        intent.putExtra("orientationFrom", orientationFrom);
        intent.putExtra("amount", amount);
        intent.putExtra("amountUrl", amountUrl);
        intent.putExtra("unit", unit);
        intent.putExtra("iconUrl", wallIcon);
        intent.putExtra("coverUrl", wallCover);
        intent.putExtra("wallDownloads",wallDownloads);
        intent.putExtra("pkgName",pkgName);
        intent.putExtra("gameName", wallTitle);
        intent.putExtra("gameInfo", endcardDes);
        intent.putExtra("gameScore",score);
        intent.putExtra("paidCountTime",paidCountTime);
        intent.putExtra("showType",showType);
        intent.putExtra("if_show_endcard",ifShowEndcard);
        intent.putExtra("clickTime",clickTime);
        int bgColor;
        int progressColor;
        int loadTextColor;
        int loadFrameColor;
        int transType;
        String transBgColorValue, transProgColorValue, loadTextColorValue, loadFrameColorValue;
        // Colors come from the SDK config when it is ready, otherwise from built-in hex strings.
        // transType falls back to 0.
        if(SenSdkCore.getInstance().isConfigReady()){
            transType = SenSdkCore.getInstance().getConfig().getAdSettings().getTransType();
            transBgColorValue = SenSdkCore.getInstance().getConfig().getAdSettings().getTransBgColor();
            transProgColorValue = SenSdkCore.getInstance().getConfig().getAdSettings().getTransProgColor();
            loadTextColorValue = SenSdkCore.getInstance().getConfig().getAdSettings().getLoadTextColor();
            loadFrameColorValue = SenSdkCore.getInstance().getConfig().getAdSettings().getLoadFrameColor();
        }else {
            transType = 0;
            transBgColorValue = "#FFCD00";
            transProgColorValue = "#FA0460";
            loadTextColorValue = "#FFFFFF";
            loadFrameColorValue = "#FFFFFF";

        }
        // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException
        // for other strings, and that exception reaches the caller.
        bgColor = Color.parseColor(transBgColorValue);
        progressColor = Color.parseColor(transProgColorValue);
        loadTextColor = Color.parseColor(loadTextColorValue);
        loadFrameColor = Color.parseColor(loadFrameColorValue);

        // Parsed ints are sent, so onCreate reads them with getIntExtra and does no parsing.
        intent.putExtra("transType",transType);
        intent.putExtra("transBgColor",bgColor);
        intent.putExtra("transProgColor",progressColor);
        intent.putExtra("load_text_color_value", loadTextColor);
        intent.putExtra("load_frame_color_value", loadFrameColor);
        // Starts the activity chosen above with all extras attached.
        activity.startActivity(intent);
    }

    /**
     * Same packing as launchVideoActivity, for the IVE activity pair. It takes no videoType, so no
     * "video_type" extra is written and onCreate reads -1.
     */
    public static void launchIveActivity(Activity activity, String placementId, String videoUrl, Offer offer, String amountUrl, int transBgColor, int transProgColor, int orientationFrom, int showType, long clickTime) {
        int oriType = offer.getOriType();
        Intent intent = new Intent(activity, oriType == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? IVEContainerPortActivity.class : IVEContainerLandActivity.class);
        String campaignId = offer.getCampaignid();
        String offerId = offer.getOfferid();
        String newSessionId = offer.getNewSessionId();
        String reqId = offer.getReq_id();
        String amount = offer.getAdCurrencyAmount();
        String unit = offer.getAdCurrencyUnit();
        String wallCover = offer.getWallCover();
        String wallIcon = offer.getWallIcon();
        String wallDownloads = offer.getWallDownloads();
        String pkgName = offer.getAdPkg();
        String clickUrl = offer.getAdClickUrl();
        String appstoreUrl = offer.getAppstore_url();
        String impressionUrl = offer.getAdImpressionUrl();

        // 任务类型参数
        boolean isIveOffer = offer.getOfferType() == 1;
        boolean isIveOfferRewardedByLastState = offer.isIveIsRewardedByLastState();
        String wallTitle = offer.getWallTitle();
        String endcardDes = offer.getEndcardDes();
        int paidCountTime = offer.getPaidCountTime();
        String wallRate = offer.getWallRate();
        // 评分换算
        float score = 4;
        // Same score banding as in launchVideoActivity.
        try {
            float parsedScore = TextUtils.isEmpty(wallRate) ? 4 : Float.parseFloat(wallRate);
            if ((parsedScore >= 4.5 && parsedScore <=5)|| parsedScore >= 5) {
                score = 5f;
            } else if(parsedScore >= 4 && parsedScore <= 4.5){
                score = 4.5f;
            }
        } catch (Exception e) {
            e.printStackTrace();
            score = 4;
        }
        String endcardUrl = offer.getEndcardUrl();
        String endcardId = offer.getEndcardId();
        String endcardMd5 = offer.getEndcardMd5();
        String endDownBtnText = offer.getEndDownBtnText();
        String endDownBtnBgColor = offer.getEndDownBtnBgColor();
        String endShopPic = offer.getEndShopPic();
        String endDownBtnTextColor = offer.getEndDownBtnTextColor();
        String endDownBtnEdgeColor = offer.getEndDownBtnEdgeColor();
        int ifShowEndcard = offer.getIf_show_endcard();
        intent.putExtra("key_enddownbtntext",endDownBtnText);
        intent.putExtra("key_enddownbtnbgcolor",endDownBtnBgColor);
        intent.putExtra("key_endshoppic",endShopPic);
        intent.putExtra("key_enddownbtntextcolor",endDownBtnTextColor);
        intent.putExtra("key_enddownbtnedgecolor",endDownBtnEdgeColor);
        intent.putExtra("key_endcardurl",endcardUrl);
        intent.putExtra("key_endcardid",endcardId);
        intent.putExtra("key_endcardmd5",endcardMd5);
        intent.putExtra("campaignid", campaignId);
        intent.putExtra("offerid", offerId);
        intent.putExtra("sessionid", newSessionId);
        intent.putExtra("old_sessionid",reqId);
        intent.putExtra("isIveOffer",isIveOffer);
        intent.putExtra("isIveOfferRewardedByLastState",isIveOfferRewardedByLastState);
        intent.putExtra("placementId", placementId);
        intent.putExtra("clickUrl",clickUrl);
        intent.putExtra("appstore_url",appstoreUrl);
        intent.putExtra("impressionUrl",impressionUrl);
        intent.putExtra("videoUrl", videoUrl);
        intent.putExtra("orientation", oriType);
        intent.putExtra("orientationFrom", orientationFrom);
        intent.putExtra("amount", amount);
        intent.putExtra("amountUrl", amountUrl);
        intent.putExtra("unit", unit);
        intent.putExtra("iconUrl", wallIcon);
        intent.putExtra("coverUrl", wallCover);
        intent.putExtra("gameName", wallTitle);
        intent.putExtra("gameInfo", endcardDes);
        intent.putExtra("gameScore",score);
        intent.putExtra("wallDownloads",wallDownloads);
        intent.putExtra("pkgName",pkgName);
        intent.putExtra("paidCountTime",paidCountTime);
        intent.putExtra("showType",showType);
        intent.putExtra("if_show_endcard",ifShowEndcard);
        intent.putExtra("clickTime",clickTime);

        int bgColor;
        int progressColor;
        int loadTextColor;
        int loadFrameColor;
        int transType;
        String transBgColorValue, transProgColorValue, loadTextColorValue, loadFrameColorValue;
        // Same config or default color choice as in launchVideoActivity.
        if(SenSdkCore.getInstance().isConfigReady()){
            transType = SenSdkCore.getInstance().getConfig().getAdSettings().getTransType();
            transBgColorValue = SenSdkCore.getInstance().getConfig().getAdSettings().getTransBgColor();
            transProgColorValue = SenSdkCore.getInstance().getConfig().getAdSettings().getTransProgColor();
            loadTextColorValue = SenSdkCore.getInstance().getConfig().getAdSettings().getLoadTextColor();
            loadFrameColorValue = SenSdkCore.getInstance().getConfig().getAdSettings().getLoadFrameColor();
        }else {
            transType = 0;
            transBgColorValue = "#FFCD00";
            transProgColorValue = "#FA0460";
            loadTextColorValue = "#FFFFFF";
            loadFrameColorValue = "#FFFFFF";

        }
        bgColor = Color.parseColor(transBgColorValue);
        progressColor = Color.parseColor(transProgColorValue);
        loadTextColor = Color.parseColor(loadTextColorValue);
        loadFrameColor = Color.parseColor(loadFrameColorValue);

        intent.putExtra("transType",transType);
        intent.putExtra("transBgColor",bgColor);
        intent.putExtra("transProgColor",progressColor);
        intent.putExtra("load_text_color_value", loadTextColor);
        intent.putExtra("load_frame_color_value", loadFrameColor);
        activity.startActivity(intent);
    }


    /**
     * Shows the privacy badge and close button and stamps endTime, which reportPlayCompleted then
     * uses as the end of the stay.
     */
    public void showEndcardControls() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                privacyView.setVisibility(View.VISIBLE);
                closeView.setVisibility(View.VISIBLE);
                videoUrl.startsWith("file:///", 0);
                endTime = System.currentTimeMillis(); // 关闭前 endcard显示时间
            }
        });

    }


    /**
     * @param maxDurationSeconds 视频时长
     */
    public void bindCountDownListener(int maxDurationSeconds,int progress) {

        // For non-IVE offers the endcard listener is built once, but every call pushes the given
        // maximum and progress to the close button. IVE offers get videoFinishListener and
        // setDurationVideo only on the first call.
        if(!isIveOffer){
            // 落地页
            if(endcardFinishListener == null) {
                endcardFinishListener = new CountDownView.OnFinishListener() {
                    @Override
                    public void onFinish() {
                        // The isCompleted guard makes reward verification fire once, even if the
                        // countdown finishes again. A showType of 2 gets no onRewardedVerified.
                        if(!isCompleted()){
                            markCompleted();
                            if(showType != 2){
                                SenSdkCore.getInstance().onRewardedVerified(placementId, amount, unit, campaignId,offerId,sessionId,oldSessionId,false,showType,videoType,leadVideoFlag,"-1","-1",videoUrl.startsWith("file:///")?"0":"1");
                            }
                            if(closeView !=null){
                                closeView.pause();
                            }

                        }
                    }

                    @Override
                    public void onTick(int playTime, int durationVideo) {
                        try {
                            // Stops when no milestones remain, and guards the playTime / duration
                            // ratio against a zero duration.
                            if(progressMilestones == null || progressMilestones.size() <= 0 || durationVideo == 0){
                                return;
                            }
                            // Only the smallest remaining milestone is checked, and at most one is
                            // used per tick. With [0.25, 0.5] and playTime 16 of 30 (0.53), one
                            // tick removes 0.25 and the next removes 0.5.
                            double percent = progressMilestones.get(0);
                            // 计算当前播放百分比
                            if(percent <= (playTime* 1.0f/ durationVideo)){

                                // The milestone is removed before the reference check, so it is
                                // used up even when reporting is skipped.
                                progressMilestones.remove(0);
                                if(activityRef == null || activityRef.get() == null){
                                    return;
                                }
                                // 上报点击事件
                                EventTracker.getInstance(activityRef.get()).reportClick(placementId, AdHelper.buildTrackingParams(activityRef.get(),showType,placementId), offerId, EnvironmentInfo.getNetworkState(activityRef.get()), isIveOffer ? "1" : "2", videoType, sessionId,percent+"");
                                // 获取点击转义后地址
                                SenSdkCore.getInstance().followClickUrl(activityRef.get(), placementId, clickUrl, appstoreUrl,pkgName, percent+"", false, showType,videoType,sessionId,oldSessionId, null);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                };
            }
            // Progress updates are applied on the UI thread.
            if(closeView != null) {
                // 非IVE落地页倒计时
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Passes the same listener each time, so its milestone list and completion
                        // guard carry over between calls.
                        closeView.updateProgressWithSpecificValue(maxDurationSeconds,progress,endcardFinishListener);
                    }
                });

            }
            // Non-IVE offers never reach the video listener setup below.
            return;
        }
        // Built once. The first call's duration fixes the countdown length for the IVE flow.
        if(videoFinishListener == null) {
            videoFinishListener = new CountDownView.OnFinishListener() {
                @Override
                public void onFinish() {
                    // Same once-only reward guard as the endcard listener.
                    if(!isCompleted()){
                        markCompleted();
                        if(showType != 2){
                            SenSdkCore.getInstance().onRewardedVerified(placementId, amount, unit, campaignId,offerId,sessionId,oldSessionId,false,showType,videoType,leadVideoFlag,"-1","-1",videoUrl.startsWith("file:///")?"0":"1");
                        }
                    }

                    if(isIveOffer){

                        pauseCountDown();

                    }else {

                        if(closeView !=null){
                            closeView.pause();
                        }
                    }
                }

                @Override
                public void onTick(int tickCount, int totalSeconds) {
                    try {

                        // Same milestone guard as the endcard listener, based on countdown
                        // seconds.
                        if(progressMilestones == null || progressMilestones.size() <= 0 || totalSeconds == 0){
                            return;
                        }
                        double percent = progressMilestones.get(0);
                        // 计算当前播放百分比
                        if(percent <= (tickCount* 1.0f/ totalSeconds)){

                            // One milestone is removed per passing tick. Each one triggers a click
                            // report and a click-URL follow, tagged with the fraction as text, for
                            // example "0.5".
                            progressMilestones.remove(0);
                            if(activityRef == null || activityRef.get() == null){
                                return;
                            }
                            // 上报点击事件
                            EventTracker.getInstance(activityRef.get()).reportClick(placementId, AdHelper.buildTrackingParams(activityRef.get(),showType,placementId), offerId, EnvironmentInfo.getNetworkState(activityRef.get()), isIveOffer ? "1" : "2", videoType, sessionId,percent+"");
                            // 获取点击转义后地址
                            SenSdkCore.getInstance().followClickUrl(activityRef.get(), placementId, clickUrl, appstoreUrl,pkgName, percent+"", false, showType,videoType,sessionId,oldSessionId, null);
                        }
                    }catch (Exception e){
                        e.printStackTrace();

                    }

                }
            };

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // An unknown duration (0 or less, or Integer.MAX_VALUE) falls back to
                    // paidCountTime. For example, 0 with paidCountTime 30 gives 30000 ms, while 20
                    // gives 20000 ms.
                    closeView.setDurationVideo((maxDurationSeconds <= 0 || maxDurationSeconds >= Integer.MAX_VALUE ? paidCountTime : maxDurationSeconds) * 1000, videoFinishListener);
                    // Marks when the IVE countdown started.
                    durationStartTime = System.currentTimeMillis();
                }
            });

        }
    }




    /**
     * 暂停关闭按钮倒计时
     */
    public void pauseCountDown() {

        // Runs on the UI thread, so it can be called from the JS controller or from timers.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
               if(closeView != null){
                   closeView.pause();
               }
            }
        });
    }

    /**
     * endcard初始化
     */
    private void initEndcardViews() {
        // The endcard container starts invisible, and showEndcard fades it in when the native
        // endcard is used.
        endcardWebView = findViewById(R.id.san_wv_endcard);

        endcardContainer = findViewById(R.id.rl_endcard_container);
        endcardStarContainer = findViewById(R.id.sdk_endcard_ll_starcontainer);
        endcardContainer.setVisibility(View.INVISIBLE);
        endcardCover = findViewById(R.id.sdk_endcard_iv_cover);
        endcardIcon = findViewById(R.id.sdk_endcard_iv_icon);
        endcardTitle = findViewById(R.id.sdk_endcard_tv_title);
        endcardScore = findViewById(R.id.sdk_endcard_tv_score);
        endcardDownloadButton = findViewById(R.id.sdk_endcard_btn_download);
        endcardStar0 = findViewById(R.id. sdk_endcard_iv_start0);
        endcardStar1 = findViewById(R.id. sdk_endcard_iv_start1);
        endcardStar2 = findViewById(R.id. sdk_endcard_iv_start2);
        endcardStar3 = findViewById(R.id. sdk_endcard_iv_start3);
        endcardStar4 = findViewById(R.id. sdk_endcard_iv_start4);

        // Uses the preloaded local copies when they are valid, otherwise the remote URLs.
        loadImageWithCache(iconUrl,endcardIcon);
        loadImageWithCache(coverUrl,endcardCover);

        endcardTitle.setText(gameName+"");
        endcardScore.setText(gameScore+"");


        // Both the cover and the download button report click type "3".
        endcardCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 上报点击
                SenSdkCore.getInstance().reportClickEvent("",
                        placementId,
                        campaignId,
                        offerId,
                        clickUrl,
                        appstoreUrl,
                        videoType,
                        "3",
                        getJumpUrl(),
                        isIveOffer ? "1": "2",
                        false,
                        showType,
                        sessionId,
                        oldSessionId,
                        canReward,
                        getCurrentCostValue()+"",
                        buildEventInfo());
            }
        });
        endcardDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 上报点击
                SenSdkCore.getInstance().reportClickEvent("",
                        placementId,
                        campaignId,
                        offerId,
                        clickUrl,
                        appstoreUrl,
                        videoType,
                        "3",
                        getJumpUrl(),
                        isIveOffer ? "1": "2",
                        false,
                        showType,
                        sessionId,
                        oldSessionId,
                        canReward,
                        getCurrentCostValue()+"",
                        buildEventInfo());
            }
        });

        // Four stars are always full, and the fifth is full at 5 or more, half at 4.5 or more,
        // otherwise hidden. With the launcher's banding, 4 shows four stars, 4.5 four and a half,
        // and 5 five.
        if(gameScore>=5) {
            endcardStar0.setImageResource(R.drawable.sdk_star_full);
            endcardStar1.setImageResource(R.drawable.sdk_star_full);
            endcardStar2.setImageResource(R.drawable.sdk_star_full);
            endcardStar3.setImageResource(R.drawable.sdk_star_full);
            endcardStar4.setImageResource(R.drawable.sdk_star_full);
            endcardStar4.setVisibility(View.VISIBLE);
        }else if(gameScore>=4.5) {
            endcardStar0.setImageResource(R.drawable.sdk_star_full);
            endcardStar1.setImageResource(R.drawable.sdk_star_full);
            endcardStar2.setImageResource(R.drawable.sdk_star_full);
            endcardStar3.setImageResource(R.drawable.sdk_star_full);
            endcardStar4.setImageResource(R.drawable.sdk_star_half);
            endcardStar4.setVisibility(View.VISIBLE);
        }else {
            endcardStar0.setImageResource(R.drawable.sdk_star_full);
            endcardStar1.setImageResource(R.drawable.sdk_star_full);
            endcardStar2.setImageResource(R.drawable.sdk_star_full);
            endcardStar3.setImageResource(R.drawable.sdk_star_full);
            endcardStar4.setImageResource(R.drawable.sdk_star_empty);
            endcardStar4.setVisibility(View.INVISIBLE);
        }

        // In any orientation other than landscape, the cover's height is set to the screen width
        // in pixels.
        if(orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            // 获取封面图的布局参数
            ViewGroup.LayoutParams layoutParams = endcardCover.getLayoutParams();
            // 封面高度设为屏幕宽度
            layoutParams.height = context.getResources().getDisplayMetrics().widthPixels;
            endcardCover.setLayoutParams(layoutParams);
        }

        WebSettings settings = endcardWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(false);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(false);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Same mixed-content setting as the play WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 设置webview支持http和https数据的混合显示
            endcardWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Media in the endcard may also play without a tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

    }

    /**
     * 设置展示落地页
     * @param isWatchVideoComplete
     */
    public void showEndcard(boolean isWatchVideoComplete) {
        // Nothing is shown without a click URL.
        if(TextUtils.isEmpty(clickUrl)){
            return; // 未设置跳转地址不展示落地页
        }
        // Path of the downloaded HTML endcard. For example, endCardId "42" gives
        // <localEndcard>/42/data/42.html.
        String localEndcardPath = StorageUtils.getStoragePath(WebViewContainerActivity.this,"localEndcard")+"/"+
                endCardId+"/data/"+endCardId+".html";
        File file = null;
        if(!TextUtils.isEmpty(localEndcardPath)){
            file = new File(localEndcardPath);
        }
        // Without the downloaded HTML, the video is marked complete and the native endcard fades
        // in over 1500 ms. This happens only when the reward is unlocked and the watch is not
        // flagged complete.
        if(file == null || !file.exists()){
            setVideoComplete(true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(canReward){
                        if(!isWatchVideoComplete){
                            // Reports the endcard render and reveals the close button after the
                            // configured delay.
                            updateCloseButtonVisibility(true);
                            // 1500ms 渐显展示原生endcard
                            loadImageWithCache(coverUrl,endcardCover);
                            loadImageWithCache(iconUrl,endcardIcon);

                            AnimationSet animationSet = new AnimationSet(true);
                            Animation inAnimation = new AlphaAnimation(0.0f, 1.0f);
                            inAnimation.setDuration(1500);
                            animationSet.addAnimation(inAnimation);

                            // The container is made visible before the fade starts, so the
                            // animation runs from alpha 0 to 1.
                            endcardContainer.setVisibility(View.VISIBLE);
                            endcardContainer.startAnimation(animationSet);
                        }
                    }
                }
            });

            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On a complete watch, the HTML endcard is given a new EndcardBridge named
                // "EndcardJsInterface", and its data is injected after the page finishes loading.
                if(playWebView != null && endcardWebView != null && isWatchVideoComplete){

                    playWebView.setVisibility(View.VISIBLE);
                    // 展示落地页
                    endcardWebView.setVisibility(View.VISIBLE);
                    // canReward is passed as it is now. updateCloseButtonVisibility sends later
                    // values through setCanReward.
                    endcardBridge = new EndcardBridge(WebViewContainerActivity.this,clickUrl, appstoreUrl,placementId,campaignId,offerId,getJumpUrl(),isIveOffer ? "1":"2",false,showType,videoType,sessionId,oldSessionId,canReward);
                    endcardWebView.addJavascriptInterface(endcardBridge, "EndcardJsInterface");
                    endcardWebView.setWebViewClient(new WebViewClient(){
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            return WebviewActivity.routeNavigation(WebViewContainerActivity.this, view, url);
                        }

                        @Override
                        public void onPageFinished(WebView webView, String s) {
                            super.onPageFinished(webView, s);
                            // Injection waits for the page to finish, so the page's init function
                            // is defined by the time it is called.
                            injectEndcardData();
                        }

                    });
                    endcardWebView.loadUrl("file://" + localEndcardPath);
                }else if(playWebView != null && endcardWebView != null && canReward){
                    endcardWebView.setVisibility(View.VISIBLE);
                    playWebView.setVisibility(View.INVISIBLE);
                    updateCloseButtonVisibility(true);
                    if(closeView != null){
                        closeView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(!isFinishing()){
                                    closeView.cancle();
                                }
                            }
                        },1500);
                    }

                }
                // Runs in every branch on the UI thread, even when neither endcard branch applied.
                applyWebSettings();
            }
        });
    }

    /**
     * 落地页数据注入
     */
    public void injectEndcardData() {
        // Builds {"ad": {...}} and calls the page's init with it as a single quoted JSON string,
        // so the page receives text to parse, not an object.
        if (endcardWebView != null) {
            endcardWebView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 创建 JSONObject 对象
                        JSONObject jsonObject = new JSONObject();
                        // 创建第一个 JSONObject 对象
                        JSONObject adJson = new JSONObject();
                        // Each value is concatenated with "", so a null field becomes the text
                        // "null".
                        adJson.put("cta_text", ""+endDownBtnText);
                        adJson.put("cta_text_col", ""+endDownBtnTextColor);
                        adJson.put("cta_back_col", ""+endDownBtnBgColor);
                        adJson.put("cta_edge_col", ""+endDownBtnEdgeColor);
                        // An empty picture, or the text "null" in any case, is sent as an empty
                        // string.
                        if(!TextUtils.isEmpty(endShopPic) && !TextUtils.equals(endShopPic.toLowerCase(),"null")){
                            adJson.put("cta_pic", ""+endShopPic);
                        }else {
                            adJson.put("cta_pic", "");
                        }
                        // 拼接图片路径
                        if(ImageUtils.isValidImage(localIconPath) && iconTask.getDownloaded()){
                            adJson.put("icon",  "file:///" + localIconPath +"");
                        }else {
                            adJson.put("icon",  iconUrl);
                        }
                        if(ImageUtils.isValidImage(localCoverPath) && coverTask.getDownloaded()){
                            adJson.put("cover",  "file:///"+localCoverPath +"");
                        }else {
                            adJson.put("cover",  coverUrl);
                        }
                        // Apostrophes in the title and description are replaced with "s%0". A null
                        // value is sent as an empty string.
                        adJson.put("title",  gameName != null ? gameName.replace("'","s%0"):"");
                        adJson.put("star", gameScore);
                        adJson.put("desc", gameInfo != null ? gameInfo.replace("'","s%0") : "");
                        adJson.put("downloads", ""+wallDownloads);
                        // 将第一个 JSONObject 对象添加到主 JSONObject 的 "ad" 字段中
                        jsonObject.put("ad", adJson);
                        // JSONObject.quote escapes the JSON text into one JavaScript string
                        // literal, for example init("{\"ad\":{...}}").
                        String script = "init(" + JSONObject.quote(jsonObject.toString()) + ")";
                        if(endcardWebView != null){
                            // evaluateJavascript on KitKat and later; older versions run the
                            // script as a javascript: URL.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                endcardWebView.evaluateJavascript(script, null);
                            } else {
                                endcardWebView.loadUrl("javascript:" + script);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    /**
     * When show is true and the reward is unlocked, it reports the endcard render and reveals the
     * button after the configured delay. Every other case hides the button.
     */
    public void updateCloseButtonVisibility(boolean show) {

        if(closeView != null){

            if(show) {

                // Without canReward, a show request falls through and hides the button.
                if (canReward) {
                    if(endcardBridge != null){
                        endcardBridge.setCanReward(canReward);
                    }

                    // 关闭按钮延迟展示
                   SenSdkCore.getInstance().reportEndCardRender(placementId,trackingParams, offerId,campaignId,sessionId,isVideoComplete() ? "1":"0",isVideoComplete() ? "0":"1",canReward ? 1:0,videoType,leadVideoFlag,"-1","-1",videoUrl.startsWith("file:///")?"0":"1");

                    // Delay in seconds from the config, or 1 when the config chain is missing. For
                    // example, 3 shows the button after 3000 ms.
                    int closeDelay = SenSdkCore.getInstance() != null && SenSdkCore.getInstance().getConfig() != null && SenSdkCore.getInstance().getConfig().getAdSettings() != null ? SenSdkCore.getInstance().getConfig().getAdSettings().getCloseButtonDelay() : 1;
                    // One-shot timer that cancels itself after posting the visibility change to
                    // the UI thread.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // 在UI线程中更新CloseView的显示状态
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    closeView.setVisibility(View.VISIBLE);
                                }
                            });
                            timer.cancel();
                        }
                    }, closeDelay*1000);
                    // Skips the hide step below, which would otherwise run at once.
                    return;
                }
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // CloseView 按钮不可见
                    closeView.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Cancels the auto-close timer, so closeAdPlayback fires only if loading never ended. It then
     * plays the opening animation and removes the mask.
     */
    public void hideLoadingView() {

        if(autoCloseTimer !=null){
            autoCloseTimer.cancel();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The animation starts first, and the mask is removed right after it.
                showOpenAnimation();
                mask.setVisibility(View.GONE);
            }
        });
    }

    /**
     * IVE pages are told about visibility through spsVisibilitychange(true), and other players are
     * unmuted with systemMute(0). The loaded page must define these functions.
     */
    public void resumeMedia() { // 通知 webView 恢复媒体
        if (playWebView == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isIveOffer) {
                    playWebView.loadUrl("javascript:spsVisibilitychange(true)");
                } else {
                playWebView.loadUrl("javascript:systemMute(0)");
                }
            }
        });

    }

    /**
     * Mirrors resumeMedia with spsVisibilitychange(false) and systemMute(1).
     */
    public void pauseMedia() { // 通知 webView 暂停媒体
        if (playWebView == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isIveOffer) {
                    playWebView.loadUrl("javascript:spsVisibilitychange(false)");
                } else {
                playWebView.loadUrl("javascript:systemMute(1)");
                }
            }
        });

    }

    /** 创建视频控制器（JS 接口对象） */
    public abstract VideoController createVideoController();

    /** js接口名称 */
    public abstract String getJsInterfaceName();

    /**
     * 1 loads videoUrl directly and 2 loads the local HTML player. setupPlayWebView loads nothing
     * for any other value.
     */
    public abstract int getPlayType();

    /* ----------------------------------- FIELDS ---------------------------------------*/

    private VideoController videoController = null;

    boolean endcardVisible = false;

    /**
     * Both listeners are created lazily in bindCountDownListener. Once non-null, they mark that
     * their setup has already run.
     */
    CountDownView.OnFinishListener videoFinishListener = null;
    CountDownView.OnFinishListener endcardFinishListener = null;


    /**
     * Set once by the countdown listeners. It selects the second close branch and is sent with
     * close reports.
     */
    private boolean isCompleted = false;

    public boolean isCompleted() {
        return isCompleted;
    }

    /**
     * Never cleared, so reward verification guarded by isCompleted runs at most once.
     */
    public void markCompleted() {
        isCompleted = true;
    }

    /**
     * 开屏
     */
    private void showOpenAnimation() {
        // Type 0 uses a circle zoom with AdHelper's transition duration, and any other type uses a
        // 1500 ms rect animation. Both fill the bar to 100 first and dim to transBgColor.
        if (transType == 0) {
            loadingBar.setProgress(100);
            new CircleZoomAnimHelper.Builder(this)
                    .setInterpolator(new AccelerateInterpolator())
                    .setDimAlpha(0xFF)   //动画执行完透明度, 0-255, 完全透明-完全不透明
                    .setDimColor(transBgColor)
                    .setDuration(AdHelper.getTransitionDuration(this))
                    .setZoom(false)
                    .create();
        } else {

            loadingBar.setProgress(100);
            new RectAnimHelper.Builder(this)
                    .setInterpolator(new AccelerateInterpolator())
                    .setOrientation(0)
                    .setDimAlpha(0xFF)   //动画执行完透明度, 0-255, 完全透明-完全不透明
                    .setDimColor(transBgColor)
                    .setDuration(1500)
                    .setZoom(false)
                    .create();

        }

    }

    /**
     * After a 100 ms delay the bar goes up by one every 50 ms until it passes 90. From 3 that is
     * 88 steps, about 4.4 s, and the next run cancels the timer. The jump to 100 comes from
     * showOpenAnimation.
     */
    private void startLoadingProgress(){
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Once the bar reaches 100, the runs stop changing it.
                if(loadingBar.getProgress()<100){
                    if(loadingBar.getProgress()<= 90){
                        loadingBar.setProgress(loadingBar.getProgress()+1);
                    }else {
                        progressTimer.cancel();
                    }
                }
            }
        },100,50);
    }

    /**
     * Looks for a preloaded copy under "local_cover" by the URL's file name. A valid copy is
     * loaded from the file and a cache-status row (type 2) with the current time is written on a
     * background runner; otherwise the remote URL is loaded. An empty URL does nothing.
     */
    protected void loadImageWithCache(String url, ImageView imageView) {

        if(TextUtils.isEmpty(url))return;
        String localPath = StorageUtils.getStoragePath(context, "local_cover")
                + File.separator + CoverPreloadTask.extractFileName(url);
        if(ImageUtils.isValidImage(localPath)) {
            ImageUtils.loadImage(context,"file://" + localPath,imageView);

            // Records the path and time of the copy just used.
            final CacheStatus cacheStatus = new CacheStatus();
            cacheStatus.setPath(localPath);
            cacheStatus.setUpdateTime(""+System.currentTimeMillis());
            AsyncRunner.execute(new Runnable() {
                @Override
                public void run() {
                    DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(cacheStatus, 2);
                }
            });
        }else {
            ImageUtils.loadImage(context,url,imageView);
        }
    }


    /**
     * Assigned in onCreate and used by onPause and onResume to stop and restart signal updates.
     */
    public TelephonyManager telephonyManager;
    public SignalStrengthListener phoneListener;
    /**
     * 上报信号强度
     */
    private class SignalStrengthListener extends PhoneStateListener {
        /**
         * Passes the older single-value callback through, ignoring any exception.
         */
        @Override
        public void onSignalStrengthChanged(int asu) {
            try {
                super.onSignalStrengthChanged(asu);
            }catch (Exception e){}
        }

        /**
         * Converts the GSM ASU to dBm as 2 × ASU − 113 (for example, ASU 15 gives −83), stores it
         * under "ss" and reports it. Any exception is swallowed.
         */
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            try {
                super.onSignalStrengthsChanged(signalStrength);
                int level;
                if (Build.VERSION.SDK_INT >= 23) {
                    level = signalStrength.getLevel();
                }
                int cdmaDbm = signalStrength.getCdmaDbm();
                int evdoDbm = signalStrength.getEvdoDbm();
                int asu = signalStrength.getGsmSignalStrength();
                // Conversion from ASU to dBm, the value that is saved.
                int newAsu = 2 * asu - 113;
                PrefsUtil.putInt2(WebViewContainerActivity.this,"ss", newAsu);//保存dbm
                // Reports the signal value with this activity as the context.
                SignalReporter.report(WebViewContainerActivity.this);
            }catch (Exception e){}
        }

    }

}
