/*
 * Runs a playable ad in a full-screen activity. The static launch method packs an offer, a
 * settings map and config colours into an Intent for a portrait or landscape activity. onCreate
 * either hands off to an online video, or builds the page WebView, an optional lead video, two
 * countdown views and an endcard. The page is driven through "javascript:senSDK.*" calls and
 * answers through the bridge registered as "ige": initJsCall comes first, and onInitWebsdkEnd then
 * sends the start payload. A finished reward countdown sets paidFlag and reports the reward, and
 * the close paths report onAdClose with a cost figure before finishing. Error, timeout and
 * disconnect reports share the errorReported flag; jsCallback and showType are statics set only by
 * launch.
 */
package com.fennora.websdk.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.fennora.sdk.DeviceParams;
import com.fennora.sdk.R;
import com.fennora.sdk.ping.AsyncRunner;
import com.fennora.sdk.cover.CoverPreloadTask;
import com.fennora.sdk.environment.EnvironmentInfo;
import com.fennora.sdk.events.DataBaseStorage;
import com.fennora.sdk.events.ErrorData;
import com.fennora.sdk.model.AdEventData;
import com.fennora.sdk.model.CacheStatus;
import com.fennora.sdk.model.CommentConfig;
import com.fennora.sdk.model.Placement;
import com.fennora.sdk.offer.Offer;
import com.fennora.sdk.sen.AdDialog;
import com.fennora.sdk.sen.AdHelper;
import com.fennora.sdk.sen.CircleImageView;
import com.fennora.sdk.sen.EndcardBridge;
import com.fennora.sdk.sen.OfferManager;
import com.fennora.sdk.sen.SenSdkCore;
import com.fennora.sdk.sen.WebViewContainerActivity;
import com.fennora.sdk.sen.view.DebugFlags;
import com.fennora.sdk.utils.DensityUtil;
import com.fennora.sdk.utils.EventTracker;
import com.fennora.sdk.utils.ImageUtils;
import com.fennora.sdk.utils.Md5Util;
import com.fennora.sdk.utils.NetworkUtils;
import com.fennora.sdk.utils.PingUtil;
import com.fennora.sdk.utils.SenLogger;
import com.fennora.sdk.utils.SignalReporter;
import com.fennora.websdk.JsBridge;
import com.fennora.websdk.PrefsUtil;
import com.fennora.websdk.SdkConstants;
import com.fennora.websdk.WebSdkManager;
import com.fennora.websdk.cache.StorageUtils;
import com.fennora.websdk.listener.JsCallback;
import com.fennora.websdk.view.AdProtoView;
import com.fennora.websdk.view.CircleZoomAnimHelper;
import com.fennora.websdk.view.CountDownView;
import com.fennora.websdk.view.IGECountDownView;
import com.fennora.websdk.view.RectAnimHelper;
import com.fennora.websdk.view.TipView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebviewActivity extends BaseActivity {
    private final String logTag = "WebviewActivity";
    private static String indexPageUrl = "file:///android_asset/index.html";
    private RelativeLayout webContainer;
    private LinearLayout webHolder;
    private TipView tipView;
    private ImageView tipCloseButton;
    /**
     * Seconds before the no-ad timer fires and the page timeout sent in init. It is static, so a
     * config value read by initJsCall or startNoAdTimer carries over to later instances. The
     * default 15 gives a 15000 ms timer.
     */
    protected static int noAdTimeoutSeconds = 15;

    /**
     * True while pausePlayback holds playback. progressRunnable stops polling while it is set, and
     * the lead video's seek-complete listener clears it, restarts the video and reposts polling.
     */
    private boolean videoPaused = false;
    /**
     * Returned by isTrailEnd and passed with clicks and to the endcard bridge. When it is true at
     * the moment the reward countdown finishes, that finish calls endTrail(true).
     */
    private boolean trailEnd = false;

    /**
     * Static so launch can set it before building the Intent. onCreate then replaces it with the
     * serialized copy from the Intent, and getJumpUrl keys finalJumpUrls by its offer id.
     */
    private static Offer offerBean;
    /**
     * Static listener handed to a new JsBridge and told about closing by notifyAdClosed. Only
     * launch assigns it.
     */
    private static JsCallback jsCallback;
    private String pkgName = "";
    /**
     * Passed to setRequestedOrientation. Code here treats 0 as landscape, so the start payload
     * sends 2 and margins go left and right, and 1 as portrait, with margins on top and bottom.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    private int orientationFrom = Configuration.ORIENTATION_PORTRAIT;
    private String channel = "";
    private String instantDuration = "";

    LinearLayout loadingLayout;
    View maskView;
    LinearLayout videoLayout;
    TextView loadingText;
    View iconLayout;
    CircleImageView gameIcon;
    View maskVideoView;
    private int transBgColor;
    private int transProgColor;
    private int loadTextColor;
    private int loadFrameColor;

    private View endcardContainer;
    private View endcardStarContainer;
    private ImageView endcardCover;
    private ImageView endcardIcon;
    private TextView endcardTitle;
    private TextView endcardScore;
    private Button endcardButton;
    private ImageView star0Image;
    private ImageView star1Image;
    private ImageView star2Image;
    private ImageView star3Image;
    private ImageView star4Image;

    AdProtoView adProtoView;
    CountDownView countDownView;
    IGECountDownView igeCountDownView;
    private RelativeLayout containerLayout;
    private WeakReference<WebviewActivity> weakActivity;
    private String campaignId;
    private String offerId;
    private String sessionId;
    private String oldSessionId;
    private String amount;
    private String unit;
    private String amountUrl;
    private String privacyUrl;
    private String gaid;
    private String webviewVersion;
    private String userAgent;
    /**
     * Static and assigned only in launch; every tracking call carries it. notifyAdClosed maps 0
     * and 2 to different listener callbacks, and the reward countdown skips onRewarded when it is
     * 2.
     */
    private static int showType;
    /**
     * Static and read from the Intent in onCreate, with 1 as the default when the extra is absent.
     */
    private static int videoType;

    WebView webView;
    WebView endcardWebView;
    private JsBridge jsBridge;
    private EndcardBridge endcardBridge;

    private String gameName = "";
    private String gameInfo = "";
    private String gameScore = "";
    private float gameStarScore = 0f;
    private String iconUrl = "";
    private String coverUrl = "";
    protected int transType = 0;
    public boolean igeSuccess = false;
    protected String wallDownloads = "";
    private String clickUrl = "";
    private String appStoreUrl = "";
    private String placementId = "";
    private String gameDownStr = "Download";
    /**
     * Length of the reward countdown in seconds. startCountDown multiplies it by 1000, so 60
     * becomes 60000 ms.
     */
    private int paidCountTime = 60;
    /**
     * Session length in seconds, parsed in onCreate from instantDuration. startCountDown subtracts
     * paidCountTime from it for the banner delay: 180 and 60 give 120000 ms.
     */
    private int instantSeconds = 180;
    String trackingKey;

    private String endCtaText = "";
    private String endCtaBackColor = "";

    private String endCtaTextColor = "";
    private String endCtaEdgeColor = "";
    private String endShopPic = "";
    private String endCardUrl = "";
    private String endCardId = "";
    private String endCardMd5 = "";
    private String igeAddParams = "";

    private String onlineUrl = "";
    private String amountIcon = "";

    private int pointX = 0;
    private int pointY = 0;
    /**
     * Progress fractions from config, sorted ascending in onCreate. onTick compares only the head
     * and removes it once reached, so each node is reported at most once.
     */
    private ArrayList<Double> timeNodes = new ArrayList<>();
    ProgressBar loadingBar;
    VideoView videoView;
    Timer progressTimer;

    /**
     * paidFlag turns true when the reward countdown finishes. skipFlag is set by skipToEndcard
     * before any reward, and it makes endTrail and the countdown finish return early.
     */
    private boolean paidFlag = false;
    private boolean skipFlag = false;
    /**
     * A value of 1 or 2 plays a lead video before the page; onCreate resets it to 0 when the
     * cached file's MD5 does not match. Only 1 starts the countdown from the video, polls its
     * progress and takes video time off cost figures.
     */
    public int leadVideoFlag;
    public boolean leadVideoReady;
    public boolean videoComplete = false; // is IGE video complete?
    public boolean connectFailed = false;
    public boolean disconnected = false;
    public String connectFailMsg = "";
    public String disconnectMsg = "";
    /**
     * Created at most once by startNoAdTimer. It is cancelled when the loading mask hides, when
     * the lead video ends, on hand-off to the online video and on destroy.
     */
    private CountDownTimer noAdTimer = null;
    /**
     * Set the first time the finish dialog shows. Until then the back key is swallowed, and its
     * value is passed along to onAdClose.
     */
    private boolean closed = false;
    CoverPreloadTask cover_task = null;
    CoverPreloadTask icon_task = null;
    protected String coverPath = "";
    protected String iconPath = "";
    private long countDownStartTime = 0;
    private long preloadStartTime = 0;
    private long clickTimeStamp = 0;
    private String jumpUrl = "";
    private long loadDuration = 0;
    private long clickTime = 0;
    /**
     * Set true only when the native endcard fallback is used. getTrailShown returns it, and
     * reportEndcard turns it into a pair of complementary flags.
     */
    private boolean paid = false;
    private boolean endcardClosed = false;
    public SignalStrengthListener signalListener;

    public TelephonyManager telephonyManager;

    /**
     * Cost frozen by skipToEndcard just before it ends the countdown. Later cost figures use it
     * whenever skipFlag is set.
     */
    int costValue;
    String extraParams;
    /**
     * URL-encoded extra set by setEncodedExtra and attached to onAdClose and to every ErrorData.
     * onIgeDisconnect fills in a fixed timeout reason when it is still empty a second later.
     */
    String encodedExtra;
    String leadVideoPath;
    long videoPrepareTime;
    long videoStartTime;
    /**
     * Guards the one-time timing report and countdown start in onPrepared, in case preparation
     * runs more than once for the same video.
     */
    boolean videoPreparedFlag = false;
    /**
     * sdkStatus stays "-1" until onTrailFinished sets "0". preloadCostStatus becomes the
     * milliseconds from starting the lead video to its preparation, for example "350".
     */
    public String sdkStatus = "-1";
    public String preloadCostStatus = "-1";
    private Handler mainHandler = new Handler();
    // Polls the lead video; near its end, forwards the pending connection result to the page.
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Returns without rescheduling, so polling stops while paused. onSeekComplete posts
            // the runnable again after playback resumes.
            if (videoPaused) return;
            WebviewActivity.this.videoDuration = videoView.getDuration();
            WebviewActivity.this.videoPosition = videoView.getCurrentPosition();

            // Treats the video as finished once less than 800 ms remain. A duration of 15000 with
            // position 14300 leaves 700, which ends the trail, while position 14000 leaves 1000
            // and polls again.
            if (WebviewActivity.this.videoDuration - WebviewActivity.this.videoPosition < 800) {
                WebviewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onTrailFinished();
                        if (jsBridge != null) {
                            // Only the first outcome that is set is forwarded, checked in this
                            // order. When none is set, the page is told nothing here.
                            if (igeSuccess) {
                                jsBridge.onConnectSuccess("igeFlag=1");
                            } else if (connectFailed) {
                                jsBridge.onConnectFail(connectFailMsg);
                            } else if (disconnected) {
                                jsBridge.disconnect(disconnectMsg);
                            }
                        }
                        // Drops any queued poll so the end is handled once.
                        mainHandler.removeCallbacks(progressRunnable);
                    }
                });
            } else {
                // Polls again in 300 ms.
                mainHandler.postDelayed(progressRunnable, 300);
            }
        }
    };
    /**
     * Last values sampled by progressRunnable. The cost formulas subtract the position's seconds
     * within its minute, or use the duration when the position is negative.
     */
    int videoPosition;
    int videoDuration;
    /**
     * pageLoaded and endcardPageLoaded make each WebView run its init only for its first finished
     * page.
     */
    boolean pageLoaded = false;
    boolean endcardLoadedFlag = false;
    boolean endcardPageLoaded = false;
    /**
     * Set in onPause when the network is down or metered, so that resumePlayback reports the
     * matching resume state.
     */
    boolean interruptFlag = false;
    /**
     * True once the endcard was reached from the countdown, by a skip or a paid showEndcard. The
     * close button then finishes the activity instead of returning control to the page.
     */
    private boolean endcardFromCountdown = false;
    /**
     * Makes onIgeError and notifyInterruptByTimeout report at most once between them.
     * onIgeDisconnect sets it without checking it.
     */
    boolean errorReported = false;
    long preloadTimeMs = 0;
    long broadcastTimeMs = 0;
    int animDuration = 600;

    /**
     * Returns the paid field set by the native endcard fallback, not paidFlag.
     */
    public boolean getTrailShown() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    /**
     * Besides returning the URL delivered by reportImpression's callback, records it in
     * finalJumpUrls under the current offer id. The URL is empty until that callback has run.
     */
    public String getJumpUrl() {
        finalJumpUrls.put(offerBean.getOfferid(), jumpUrl);
        return jumpUrl;
    }

    /**
     * Static map shared by all instances, from offer id to the last jump URL. getJumpUrl
     * overwrites entries on each call.
     */
    public static HashMap<String, String> finalJumpUrls = new HashMap<>();

    /**
     * Reads every Intent extra into fields. With jsPreload off it hands straight to
     * handleOnlineUrl. Otherwise it binds or builds the page WebView, checks the lead video,
     * starts the no-ad timer, wires the close button and countdowns, sizes the margins, styles the
     * loading bar and reports the first impression. The signal listener is registered on both
     * paths.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Replaces the static offer set by launch with the Intent's copy. The Intent must carry
        // "offerBean", because the next line reads it without a check.
        offerBean = (Offer) getIntent().getSerializableExtra("offerBean");
        videoComplete = false;
        leadVideoFlag = offerBean.getIge_leadvideo_flag();
        pkgName = getIntent().getStringExtra("pkgName");
        orientation = getIntent().getIntExtra("orientation", Configuration.ORIENTATION_UNDEFINED);
        orientationFrom = getIntent().getIntExtra("orientationFrom", Configuration.ORIENTATION_UNDEFINED);
        this.channel = getIntent().getStringExtra("channel");

        this.gameName = getIntent().getStringExtra("gameName");
        this.gameInfo = getIntent().getStringExtra("gameInfo");
        this.gameScore = getIntent().getStringExtra("gameScore");
        this.iconUrl = getIntent().getStringExtra("iconUrl");
        this.coverUrl = getIntent().getStringExtra("coverUrl");
        this.transType = getIntent().getIntExtra("transType", 0);
        this.wallDownloads = getIntent().getStringExtra("wallDownloads");
        this.clickUrl = getIntent().getStringExtra("clickUrl");
        this.appStoreUrl = getIntent().getStringExtra("appstore_url");
        this.placementId = getIntent().getStringExtra("placementId");
        this.gameDownStr = getIntent().getStringExtra("gameDownStr");
        this.paidCountTime = getIntent().getIntExtra("paidCountTime", 60);
        endCtaText = getIntent().getStringExtra("key_enddownbtntext");
        endCtaBackColor = getIntent().getStringExtra("key_enddownbtnbgcolor");
        endShopPic = getIntent().getStringExtra("key_endshoppic");

        endCtaTextColor = getIntent().getStringExtra("key_enddownbtntextcolor");
        endCtaEdgeColor = getIntent().getStringExtra("key_enddownbtnedgecolor");
        endCardUrl = getIntent().getStringExtra("key_endcardurl");
        endCardId = getIntent().getStringExtra("key_endcardid");
        endCardMd5 = getIntent().getStringExtra("key_endcardmd5");
        igeAddParams = getIntent().getStringExtra("ige_add_params");

        onlineUrl = getIntent().getStringExtra("onlineUrl");
        amountIcon = getIntent().getStringExtra("amountIcon");
        pointX = getIntent().getIntExtra("pointx", 0);
        pointY = getIntent().getIntExtra("pointy", 0);
        videoType = getIntent().getIntExtra("video_type", 1);

        campaignId = getIntent().getStringExtra("campaignid");
        offerId = getIntent().getStringExtra("offerid");
        sessionId = getIntent().getStringExtra("sessionid");
        oldSessionId = getIntent().getStringExtra("old_sessionid");
        amount = getIntent().getStringExtra("amount");
        unit = getIntent().getStringExtra("unit");
        amountUrl = getIntent().getStringExtra("amountUrl");
        privacyUrl = getIntent().getStringExtra("privacyUrl");
        instantDuration = getIntent().getStringExtra("instantduration");
        // instantduration must be a decimal integer string: "180" gives 180 seconds, and any other
        // text makes parseInt throw.
        instantSeconds = Integer.parseInt(instantDuration);
        gaid = getIntent().getStringExtra("gaid");
        webviewVersion = getIntent().getStringExtra("webviewVersion");
        userAgent = getIntent().getStringExtra("userAgent");
        clickTime = getIntent().getLongExtra("clickTime", 0);

        weakActivity = new WeakReference<>(this);

        // Tracking key computed once here from the static showType. Several later calls compute it
        // again instead of reading this field.
        trackingKey = AdHelper.getTrackingKey(WebviewActivity.this, showType, placementId);
        AdHelper.saveInt(this, "leadvideo_flag", offerBean.getIge_leadvideo_flag());
        if (DebugFlags.getWebView() != null) {
            DebugFlags.traceInfo.setClick_offer(System.currentTimeMillis());
            DebugFlags.traceInfo.setView_appear(System.currentTimeMillis());
        }

        setRequestedOrientation(orientation);

        try {
            setContentView(R.layout.layout_play);
        } catch (Exception e) {
        }
        endcardWebView = findViewById(R.id.wv_endcard);
        webContainer = findViewById(R.id.RelativeLayout_webView);
        tipView = findViewById(R.id.tip_view);
        tipCloseButton = findViewById(R.id.tip_view_close);

        loadingText = findViewById(R.id.loadingText);
        loadingLayout = findViewById(R.id.loadingLinearLayout);
        iconLayout = findViewById(R.id.icon_layout);
        gameIcon = findViewById(R.id.game_icon);
        maskView = findViewById(R.id.mask);
        videoLayout = findViewById(R.id.sdk_layout_video);
        maskVideoView = findViewById(R.id.mask_video);
        videoView = findViewById(R.id.mask_video_view);
        loadingBar = findViewById(R.id.loading_bar);
        containerLayout = findViewById(R.id.rl_ige_container);
        webHolder = findViewById(R.id.ll_addView);

        SenLogger.d(logTag, "WebHelper.jsPreload: " + DebugFlags.jsPreload);
        // With preloading off, the whole page setup below is skipped: handleOnlineUrl either moves
        // to the online video activity or shows the finish dialog.
        if (!DebugFlags.jsPreload) {
            handleOnlineUrl();
        } else {
            // Reuses the WebView and bridge that DebugFlags holds, rebinding the bridge to this
            // activity and callback before init is sent again and goPage is requested.
            if (DebugFlags.getWebView() != null) {
                webView = DebugFlags.getWebView();
                jsBridge = DebugFlags.getJsBridge();
                if (jsBridge != null) {
                    jsBridge.setActivity(this);
                    jsBridge.setListener(jsCallback);
                    SenLogger.e(logTag, "ige  mJsCall != null ");
                }
                initJsCall();
                webView.loadUrl("javascript:senSDK.goPage()");
                SenLogger.e("ige_sdk", "  0 start ige time ==  " + System.currentTimeMillis());
            }

            tipCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.getInstance(WebviewActivity.this).trackCommentClose(placementId, offerId, "3", offerBean.getCreativeid(), videoType);
                    hideTipView();
                }
            });
            // A lead video is kept only when its cached file matches the offer's MD5. Otherwise
            // flag 0 shows the page straight away.
            if (leadVideoFlag == 1 || leadVideoFlag == 2) {
                leadVideoPath = OfferManager.getOfferFilePath(this, offerBean, 5);
                leadVideoReady = Md5Util.checkFileMd5(leadVideoPath, offerBean.getIge_leadvideo_md5());
                if (!leadVideoReady) {
                    leadVideoFlag = 0;
                }
            }
            // Started before the page reports anything, so a page that never answers still ends
            // the session after noAdTimeoutSeconds.
            startNoAdTimer();

            SenLogger.e(logTag, "onCreate  WebHelper.getWebView() =" + DebugFlags.getWebView());
            // A preloaded WebView replaces the layout's own, which is hidden. It is added to
            // webHolder only when detached, since a view that still has a parent cannot be added
            // to another one.
            if (DebugFlags.getWebView() != null) {
                webView = DebugFlags.getWebView();
                WebView wvPlay = findViewById(R.id.wv_play);
                wvPlay.setVisibility(View.GONE);

                // Kept invisible during a lead video so the transition animation can reveal it
                // later.
                if (leadVideoFlag != 1 && leadVideoFlag != 2) {
                    webView.setVisibility(View.VISIBLE);
                } else {
                    webView.setVisibility(View.INVISIBLE);
                }
                webHolder.removeAllViews();
                ViewParent parentView = webView.getParent();
                SenLogger.e(logTag, "onCreate  parentView =" + parentView);
                if (parentView == null) {
                    webHolder.addView(webView);
                }
            } else {
                // Without a preload, the layout's WebView loads the local page through
                // initWebView, and initJsCall then runs from onPageFinished.
                DebugFlags.traceInfo.setCreate_webview(System.currentTimeMillis());
                webView = findViewById(R.id.wv_play);

                if (leadVideoFlag != 1 && leadVideoFlag != 2) {
                    webView.setVisibility(View.VISIBLE);
                } else {
                    webView.setVisibility(View.INVISIBLE);
                }
                SenLogger.e(logTag, "ige  mWebView tag =" + webView.getTag());
                initWebView();
            }

            // Starts the cover and icon downloads early, so initEndcard can use local copies.
            preloadCovers();
            adProtoView = findViewById(R.id.ige_topLeft);
            adProtoView.setPrivacyUrl(privacyUrl, orientation);
            countDownView = findViewById(R.id.ige_topRight);
            igeCountDownView = findViewById(R.id.ige_topCenter);
            // The top banner's download button reports a click tagged "2". The exit dialog uses
            // "5", the native endcard views "3", the finish dialog "4", and a paid end without an
            // endcard "8".
            igeCountDownView.setOnDownloadClickListener(new IGECountDownView.OnDownloadClickListener() {
                @Override
                public void onClickDownload(View view) {
                    SenSdkCore.getInstance().onAdClick("", placementId, campaignId, offerId, clickUrl, appStoreUrl, videoType, "2",
                            getJumpUrl(), "3", true, showType, sessionId, oldSessionId, isTrailEnd(), "" + getCostTime(), buildEventData());
                }
            });
            // Runs only when config is loaded and has nodes. Sorting lets onTick compare the
            // smallest node first.
            if (SenSdkCore.getInstance().hasConfig() && SenSdkCore.getInstance().getConfigManager().getConfig().getTimeNodes() != null) {
                timeNodes.addAll(SenSdkCore.getInstance().getConfigManager().getConfig().getTimeNodes());
                Collections.sort(timeNodes);
            }
            // With paidFlag or skipFlag set, the close button either finishes, when the endcard
            // came from the countdown, or hands control back to the page. With the banner hidden
            // and no flag-1 lead video, it closes at once. Otherwise it pauses everything and asks
            // through the exit dialog.
            countDownView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Asks the page for getIgeExp first on every press.
                    requestIgeExp();
                    if (paidFlag || skipFlag) {
                        // Hides the tip container before either path.
                        webContainer.setVisibility(View.GONE);
                        if (endcardFromCountdown) {
                            int cost = 0;
                            if (skipFlag) {
                                cost = costValue;
                            } else {
                                if (countDownView != null) {
                                    cost = countDownView.getCurrentCostValue();
                                }
                            }
                            // finish only schedules teardown, so the reports below still run on
                            // this call.
                            WebviewActivity.this.finish();

                            EventTracker.getInstance(WebviewActivity.this).trackPaidClose(placementId, AdHelper.getTrackingKey(WebviewActivity.this, showType, placementId), offerId, "3", amount, sessionId, videoType);

                            // Cost in seconds minus the lead video's seconds within its current
                            // minute. A cost of 45 at position 12500 ms gives 45 - 12 = 33; at
                            // position 75000 ms the subtraction is 15.
                            int realCost = cost;
                            if (leadVideoFlag == 1) {
                                int lastTime;
                                if (videoPosition < 0) {
                                    lastTime = videoDuration;
                                } else {
                                    lastTime = videoPosition;
                                }
                                realCost = cost - lastTime % (60 * 1000) / 1000;
                            }
                            SenSdkCore.getInstance().onAdClose(placementId, campaignId, realCost + "", offerId, amount, sessionId, oldSessionId, "3", paidFlag, closed,
                                    true, showType, videoType, null, encodedExtra, "" + offerBean.getIge_leadvideo_flag(), sdkStatus, leadVideoReady ? "0" : "-1", "1");
                            WebviewActivity.this.notifyAdClosed();
                            endTrail(false);
                            WebviewActivity.this.preloadOffers();
                            WebviewActivity.this.overridePendingTransition(0, 0);
                            return;
                        }
                        // The endcard was shown without coming from the countdown. Marking it
                        // closed changes reportEndcard's flags, and the page is told the trail
                        // ended instead of the activity finishing.
                        endcardClosed = true;
                        SenSdkCore.getInstance().onRewardedEnd(placementId);
                        if (countDownView != null) {
                            countDownView.getCurrentCostValue();
                        }
                        jsBridge.trailEnd("trailEnd from endcard");
                        setTrailEnd(false);
                        return;
                    }

                    // Immediate close when the top banner is hidden and the lead video is not flag
                    // 1. A paid close is tracked only when the reward was granted.
                    if (igeCountDownView != null && igeCountDownView.getVisibility() != View.VISIBLE
                            && leadVideoFlag != 1) {
                        int cost = 0;
                        if (skipFlag) {
                            cost = costValue;
                        } else {
                            if (countDownView != null) {
                                cost = countDownView.getCurrentCostValue();
                            }
                        }
                        if (paidFlag) {
                            EventTracker.getInstance(WebviewActivity.this).trackPaidClose(placementId, AdHelper.getTrackingKey(WebviewActivity.this, showType, placementId), offerId, "3", amount, sessionId, videoType);
                        }

                        int realCost = cost;
                        if (leadVideoFlag == 1) {
                            int lastTime;
                            if (videoPosition < 0) {
                                lastTime = videoDuration;
                            } else {
                                lastTime = videoPosition;
                            }
                            realCost = cost - lastTime % (60 * 1000) / 1000;
                        }
                        SenSdkCore.getInstance().onAdClose(placementId, campaignId, realCost + "", offerId, amount, sessionId, oldSessionId, "3", paidFlag, closed,
                                true, showType, videoType, null, encodedExtra, "" + offerBean.getIge_leadvideo_flag(), sdkStatus, leadVideoReady ? "0" : "-1", "1");
                        SenSdkCore.getInstance().onRewardedEnd(placementId);
                        WebviewActivity.this.notifyAdClosed();
                        WebviewActivity.this.preloadOffers();
                        finish();
                        WebviewActivity.this.overridePendingTransition(0, 0);
                    } else {
                        // Exit-dialog path: pauses the lead video, page and countdown, hides the
                        // endcard page and reports the close click with the current cost before
                        // asking.
                        pauseVideo();
                        pausePlayback();
                        if (endcardWebView != null) {
                            endcardWebView.setVisibility(View.INVISIBLE);
                        }
                        int cost = 0;
                        if (skipFlag) {
                            cost = costValue;
                        } else {
                            if (countDownView != null) {
                                cost = countDownView.getCurrentCostValue();
                            }
                        }
                        SenSdkCore.getInstance().onCloseClick(placementId, trackingKey, offerId, campaignId, sessionId, cost, videoType, "" + offerBean.getIge_leadvideo_flag(), sdkStatus, leadVideoReady ? "0" : "-1", "1");

                        AdDialog.showExitDialog(WebviewActivity.this, showType, gameName, gameStarScore, iconUrl, clickUrl,
                                placementId, campaignId, amount, unit,
                                new AdDialog.DialogListener() {
                                    @Override
                                    public void onShow() {
                                    }

                                    @Override
                                    public void onDownloadClick(View v) {
                                        SenSdkCore.getInstance().onAdClick("", placementId, campaignId, offerId, clickUrl, appStoreUrl, videoType, "5", getJumpUrl(), "3", true, showType, sessionId, oldSessionId, isTrailEnd(), "" + getCostTime(), buildEventData());
                                    }

                                    @Override
                                    public void onQuit(Object... args) {
                                        videoPaused = false;
                                        endTrail(false);
                                        // A rewarded quit also sets RESULT_OK with the reward
                                        // details for the caller. Otherwise only an unpaid close
                                        // is tracked.
                                        if (paidFlag) {
                                            EventTracker.getInstance(WebviewActivity.this).trackPaidClose(placementId, AdHelper.getTrackingKey(WebviewActivity.this, showType, placementId), offerId, "3", amount, sessionId, videoType);
                                            Intent dataIntent = new Intent();
                                            dataIntent.putExtra("campaignid", campaignId);
                                            dataIntent.putExtra("ammount", amount);
                                            dataIntent.putExtra("unity", unit);
                                            dataIntent.putExtra("icon", amountUrl);
                                            setResult(RESULT_OK, dataIntent);
                                        } else {
                                            EventTracker.getInstance(WebviewActivity.this).trackUnpaidClose(placementId, AdHelper.getTrackingKey(WebviewActivity.this, showType, placementId), offerId, "3", videoType, sessionId);
                                        }
                                        // Cost here is read from the live countdown even after a
                                        // skip, unlike the other close paths.
                                        int cost = 0;
                                        if (countDownView != null) {
                                            cost = countDownView.getCurrentCostValue();
                                        }
                                        int realCost = cost;
                                        if (leadVideoFlag == 1) {
                                            int lastTime;
                                            if (videoPosition < 0) {
                                                lastTime = videoDuration;
                                            } else {
                                                lastTime = videoPosition;
                                            }
                                            realCost = cost - lastTime % (60 * 1000) / 1000;
                                        }
                                        SenSdkCore.getInstance().onAdClose(placementId, campaignId, realCost + "", offerId, amount, sessionId, oldSessionId, "3", paidFlag, closed, true
                                                , showType, videoType, null, encodedExtra, "" + offerBean.getIge_leadvideo_flag(), sdkStatus, leadVideoReady ? "0" : "-1", "1");
                                        notifyAdClosed();
                                        WebviewActivity.this.preloadOffers();
                                        finish();
                                        WebviewActivity.this.overridePendingTransition(0, 0);
                                    }

                                    // Dismissing without quitting resumes the page and the
                                    // countdown.
                                    @Override
                                    public void onDismiss() {
                                        WebviewActivity.this.resumePlayback();
                                    }

                                    @Override
                                    public void onYes() {
                                    }
                                });
                    }
                }
            });
            // Picks the loading mask: the plain one, or the video mask with the lead video started
            // behind it.
            if (leadVideoFlag != 1 && leadVideoFlag != 2) {
                maskVideoView.setVisibility(View.GONE);
                maskView.setVisibility(View.VISIBLE);
            } else {
                maskView.setVisibility(View.GONE);
                maskVideoView.setVisibility(View.VISIBLE);
                startLeadVideo(leadVideoReady, leadVideoPath);
            }
            // Start of the load timing that the interrupt and error reports measure from.
            preloadStartTime = System.currentTimeMillis();
            // Gap between the click time passed in and PingUtil's last ping time. Each ErrorData
            // built here carries it as loadDuration.
            loadDuration = clickTime - PingUtil.getLastPingTime();
            applyFullScreen();
            initEndcardViews();
            adjustMargin(orientation);
            loadImage(iconUrl, gameIcon);
            // Transition types 0 and 1 recolour the loading text, both masks and the bar from the
            // colours that launch resolved to ints.
            if (transType == 0 || transType == 1) {
                transBgColor = getIntent().getIntExtra("transBgColor", 0);
                transProgColor = getIntent().getIntExtra("transProgColor", 0);
                loadFrameColor = getIntent().getIntExtra("load_frame_color_value", 0);
                loadTextColor = getIntent().getIntExtra("load_text_color_value", 0);
                loadingText.setTextColor(loadTextColor);
                maskView.setBackgroundColor(transBgColor);
                maskVideoView.setBackgroundColor(transBgColor);
                iconLayout.setVisibility(View.VISIBLE);
                GradientDrawable loadingGd = new GradientDrawable();
                loadingGd.setShape(GradientDrawable.RECTANGLE);
                loadingGd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                loadingGd.setCornerRadius(DensityUtil.dpToPx(9L));
                loadingGd.setColor(loadFrameColor);
                loadingLayout.setBackground(loadingGd);
                // The progress layer scales horizontally from the left with the bar's level and is
                // drawn over the frame colour. A height scale of 0 keeps it at full height.
                ScaleDrawable progressDrawable = new ScaleDrawable(createRoundedDrawable(transProgColor, DensityUtil.dpToPx(9L)), Gravity.LEFT, 1, 0);
                Drawable[] drawables = new Drawable[]{
                        createRoundedDrawable(loadFrameColor, DensityUtil.dpToPx(9L)),
                        progressDrawable
                };
                LayerDrawable layerDrawable = new LayerDrawable(drawables);
                loadingBar.setProgressDrawable(layerDrawable);
            }

            // The bar starts at 3. startProgressTimer creeps it up to 91, and showLoadingAnim sets
            // it to 100.
            loadingBar.setProgress(3);
            startProgressTimer();
            // Reports progress and an impression with the value "6" before any time node is
            // reached. The impression callback supplies jumpUrl.
            EventTracker.getInstance(weakActivity.get()).trackProgress(placementId, AdHelper.getTrackingKey(weakActivity.get(), showType, placementId),
                    offerId, EnvironmentInfo.getNetworkState(weakActivity.get()), "3", videoType, sessionId, "6");
            SenSdkCore.getInstance().reportImpression(weakActivity.get(), placementId, clickUrl, appStoreUrl, pkgName, "6", true, showType, videoType, sessionId, oldSessionId, new SenSdkCore.UrlListener() {
                @Override
                public void onUrlResult(String finalJumpUrl, String region) {
                    jumpUrl = finalJumpUrl;
                    AdHelper.saveJumpUrl(WebviewActivity.this, jumpUrl);
                    SenLogger.d(logTag, "preload finalJumpUrl=" + jumpUrl);
                }
            });
        }

        // Registered on both onCreate paths. onPause switches it to LISTEN_NONE and onResume
        // switches it back on.
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        signalListener = new SignalStrengthListener();
        telephonyManager.listen(signalListener, SignalStrengthListener.LISTEN_SIGNAL_STRENGTHS);
    }

    /**
     * Local pages stay inside the WebView that exposes the JS bridge; any other
     * address is handed to the system so that it never runs with the bridge attached.
     */
    public static boolean routeNavigation(Context context, WebView view, String url) {
        // An empty URL is claimed as handled, so nothing loads.
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        Uri uri = Uri.parse(url);
        // Only file URLs are loaded in the same WebView. Returning true cancels the WebView's own
        // navigation, so this explicit load is the only one.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            view.loadUrl(url);
        } else {
            // Other schemes go to whichever app handles ACTION_VIEW. If none does, the exception
            // is logged and the navigation is still consumed.
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returns true on every path, so the WebView never follows a link on its own.
        return true;
    }

    /**
     * Solid rounded rectangle used for both the loading frame and the progress layer.
     */
    private Drawable createRoundedDrawable(int color, int cornerRadius) {
        GradientDrawable roundedDrawable = new GradientDrawable();
        roundedDrawable.setShape(GradientDrawable.RECTANGLE);
        roundedDrawable.setColor(color);
        roundedDrawable.setCornerRadius(cornerRadius);
        return roundedDrawable;
    }

    private List<CommentConfig> getCommentList() {
        return offerBean.getCommentBeanArrayList();
    }

    /**
     * Download offer
     */
    private void preloadOffers() {
        // Runs off the UI thread. It uses SenSdkCore's current activity as context while that is
        // not finishing, and otherwise this activity, which may itself be finishing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SenSdkCore.getInstance().offerManager.prepareOffers(
                        SenSdkCore.getInstance(),
                        SenSdkCore.getInstance().currentActivity != null && !SenSdkCore.getInstance().currentActivity.isFinishing() ? SenSdkCore.getInstance().currentActivity : WebviewActivity.this,
                        DataBaseStorage.getInstance(SenSdkCore.getInstance().currentActivity != null && !SenSdkCore.getInstance().currentActivity.isFinishing() ? SenSdkCore.getInstance().currentActivity : WebviewActivity.this).getAllOffers(1),
                        placementId,
                        false,
                        SenSdkCore.getInstance().offerManager.cacheListener);
            }
        }).start();
    }

    /**
     * call android js path
     */
    public void initJsCall() {
        // Sends senSDK.init a map of page events to "ige" bridge methods, plus the no-ad timeout
        // in milliseconds and the session id. It runs for a preloaded page or on the first page
        // finish, and onInitWebsdkEnd then follows with the start payload.
        try {
            JSONObject apiObj = new JSONObject();
            apiObj.put("connectFail", "ige.onConnectFail");
            apiObj.put("connectSuccess", "ige.onConnectSuccess");
            apiObj.put("disconnect", "ige.disconnect");
            apiObj.put("progress", "ige.progress");
            apiObj.put("quit", "ige.quit");
            apiObj.put("trailEnd", "ige.trailEnd");
            apiObj.put("doEvent", "ige.doEvent");
            apiObj.put("doLog", "ige.doLog");
            apiObj.put("reportIgeData", "ige.reportIgeData");
            apiObj.put("reportIgeExp", "ige.reportIgeExp");
            apiObj.put("startCallback", "ige.startCallback");
            apiObj.put("initCallback", "ige.initCallback");
            JSONObject initObj = new JSONObject();
            initObj.put("apiMap", apiObj);
            JSONObject appObj = new JSONObject();
            if (SenSdkCore.getInstance().hasConfig()) {
                // Refreshes the static timeout from config so the page and the native timer agree:
                // 15 seconds becomes "timeout":15000.
                noAdTimeoutSeconds = SenSdkCore.getInstance().getConfigManager().getConfig().getNoAdTimeout();
            }
            appObj.put("timeout", noAdTimeoutSeconds * 1000);
            appObj.put("sessionId", "" + sessionId);
            initObj.put("app", appObj);
            initObj.put("sessionId", "" + sessionId);

            SenLogger.d(SdkConstants.prefsName, "init befor:");
            if (webView != null) {
                // The JSON text is embedded inside a single-quoted JavaScript string.
                String js = "javascript:senSDK.init('" + initObj.toString() + "')";
                SenLogger.d(SdkConstants.prefsName, "init called:");
                long initBeginTime = System.currentTimeMillis();
                SenLogger.e(SdkConstants.prefsName, "  ige  init_begin  time   = " + initBeginTime);
                DebugFlags.traceInfo.setInit_websdk_begin(initBeginTime);

                webView.loadUrl(js);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Game playing request
     */
    public void sendStartInfo() {
        // Builds the start payload of package, orientation, channel, duration, cache id, device
        // info and optional add-params, then calls senSDK.start on the UI thread. Nothing is sent
        // when there is no page.
        if (WebviewActivity.this.webView != null) {
            WebviewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject startObj = new JSONObject();

                        startObj.put("pkgname", pkgName);
                        // Orientation 0 is sent as 2, and any other value as 1.
                        startObj.put("orientation", orientation == 0 ? 2 : 1);
                        startObj.put("channel", channel);
                        startObj.put("instantDuration", instantDuration);

                        // vmId is included only when WebSdkManager has a cache path.
                        if (!TextUtils.isEmpty(WebSdkManager.getCachePath())) {
                            startObj.put("vmId", WebSdkManager.getCachePath());
                        }
                        startObj.put("sessionId", "" + sessionId);
                        JSONObject deviceObj = new JSONObject();

                        deviceObj.put("brand", "" + Build.BRAND);
                        deviceObj.put("model", "" + Build.MODEL);
                        deviceObj.put("osVersion", Build.VERSION.RELEASE);
                        deviceObj.put("webviewVersion", webviewVersion);
                        deviceObj.put("userAgent", userAgent);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            deviceObj.put("chipset", new JSONArray(Build.SUPPORTED_ABIS));
                        } else {
                            deviceObj.put("chipset", "");
                        }
                        // A resolution string such as "1080*2340", built from DeviceParams' w and
                        // h.
                        deviceObj.put("resolution", DeviceParams.getInstance().get("w") + "*" + DeviceParams.getInstance().get("h"));
                        deviceObj.put("networktype", EnvironmentInfo.getNetworkType(context));
                        deviceObj.put("aid", "" + DeviceParams.getInstance().get("aid"));
                        deviceObj.put("gaid", "" + gaid);

                        startObj.put("deviceInfo", deviceObj);
                        // ige_add_params must be a JSON object holding an integer ige_log. If
                        // parsing or the lookup fails, neither reportLog nor igeAddParams is
                        // added, and the start call still goes out.
                        try {
                            JSONObject igeAddParamsObj = new JSONObject(igeAddParams);
                            int igeLog = igeAddParamsObj.getInt("ige_log");
                            startObj.put("reportLog", igeLog);
                            AdHelper.saveInt(WebviewActivity.this, "ige_log", igeLog);
                            startObj.put("igeAddParams", igeAddParamsObj);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // JSONObject.quote turns the payload into a quoted, escaped JavaScript
                        // string literal.
                        String js = "javascript:senSDK.start(" + JSONObject.quote(startObj.toString()) + ")";
                        if (WebviewActivity.this.webView != null) {
                            DebugFlags.traceInfo.setStart_websdk_begin(System.currentTimeMillis());
                            WebviewActivity.this.webView.loadUrl(js);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Fades the tip container in over 500 ms. Clearing the listener keeps an earlier hide listener
     * from setting GONE at the end of this fade.
     */
    private void showTipView() {
        if (webContainer != null) {
            webContainer.setVisibility(View.VISIBLE);
            webContainer.animate()
                    .alpha(1f)
                    .setDuration(500)
                    .setListener(null);
        }
    }

    /**
     * Fades out over 500 ms on the UI thread and sets GONE only once the fade ends.
     */
    private void hideTipView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webContainer.animate()
                        .alpha(0f)
                        .setDuration(500)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                SenLogger.d(logTag, "onAnimationEnd");
                                webContainer.setVisibility(View.GONE);
                            }
                        });
            }
        });
    }

    public void scheduleTipShow() {
        showCommentsDelayed();
    }

    /**
     * The page receives 0.0 as the voice state for mute, and unmuteVideo sends 1.0.
     */
    public void muteVideo() {
        setVideoMuted(0.0f);
    }

    public void unmuteVideo() {
        setVideoMuted(1.0f);
    }

    /**
     * Restarts the lead video only when it is stopped and not held by this activity's pause.
     */
    public void resumeVideo() {
        if (!videoView.isPlaying() && !videoPaused) {
            videoView.start();
        }
    }

    /**
     * Only a flag-1 lead video that has not completed is sought back to the last sampled position.
     * Its seek listener then resumes playback.
     */
    public void seekVideoToLast() {
        try {
            if (videoView != null && !videoComplete && this.leadVideoFlag == 1) {
                videoView.seekTo(videoPosition);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Errors from an unusable player are ignored.
     */
    public void pauseVideo() {
        try {
            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Acts only on a video that is still playing; a paused one is left as it is.
     */
    public void stopVideo() {
        try {
            if (videoView.isPlaying()) {
                videoView.pause();
                videoView.stopPlayback();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * After com_delay_time ms, shows the page WebView, applies the tip timings and plays the
     * comment list if the first comment enables it. The config timings are strings and must parse
     * as numbers.
     */
    private void showCommentsDelayed() {
        long delay = Long.parseLong(SenSdkCore.getInstance().getConfigManager().getConfig().getCommentSetting().getCom_delay_time());
        SenLogger.e(logTag, "com_delay_time: " + delay);

        webContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ((leadVideoFlag != 1 || leadVideoFlag == 2) && webView != null) {
                    webView.setVisibility(View.VISIBLE);
                }

                final int showTime = Integer.parseInt(SenSdkCore.getInstance().getConfigManager().getConfig().getCommentSetting().getCom_show_time());
                final int switchTime = Integer.parseInt(SenSdkCore.getInstance().getConfigManager().getConfig().getCommentSetting().getCom_switch_time());
                SenLogger.e(logTag, "com_show_time: " + showTime + " com_switch_time: " + switchTime);

                tipView.setCom_show_time(showTime);
                tipView.setCom_switch_time(switchTime);

                final List<CommentConfig> commentConfigs = getCommentList();
                // A missing or empty comment list shows nothing.
                if (commentConfigs != null && commentConfigs.size() > 0) {
                    String com_if_show = commentConfigs.get(0).getCom_if_show();
                    SenLogger.e(logTag, "com_if_show: " + com_if_show);
                    // The first entry's com_if_show decides for the whole list, and only "1"
                    // enables it.
                    if (com_if_show.equals("1")) {
                        tipView.setTipList(commentConfigs, new TipView.playCommentListener() {
                            @Override
                            public void onPlayEnd() {
                                SenLogger.e(logTag, "onPlayEnd callback");
                                // When the list has played through, the container fades out after
                                // another com_show_time ms.
                                tipView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideTipView();
                                    }
                                }, showTime);
                            }
                        });
                        showTipView();
                    }
                }
            }
        }, delay);
    }

    /**
     * Asks the page to stop the trail on the UI thread. Once the activity is finishing, the queued
     * task checks isFinishing again, so the page is not called.
     */
    public void stopTrail() {
        if (webView != null) {
            if (!isFinishing()) {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (webView != null) {
                                webView.loadUrl("javascript:senSDK.stopTrail()");
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (webView != null && !isFinishing()) {
                                webView.loadUrl("javascript:senSDK.stopTrail()");
                            }
                        } catch (NullPointerException ignored) {
                        }
                    }
                });
            }
        }
    }

    /**
     * Passes the voice state of the page's video to the page.
     */
    public void setVideoMuted(final float volume) {
        if (WebviewActivity.this.webView != null) {
            WebviewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The float is formatted into the call, so 1.0f becomes
                        // toggleVideoVoiceMuted('1.0').
                        String js = "javascript:senSDK.toggleVideoVoiceMuted('" + volume + "')";
                        if (WebviewActivity.this.webView != null) {
                            WebviewActivity.this.webView.loadUrl(js);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * On the UI thread, hides the close countdown, starts the top banner for the whole session and
     * schedules when the close countdown appears. It then runs that countdown for paidCountTime
     * seconds with reward and progress handling. Does nothing once finishing.
     */
    public void startCountDown() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (countDownView == null || isFinishing()) {
                    return;
                }
                countDownView.setVisibility(View.INVISIBLE);
                // During a lead video, the privacy and banner views stay hidden until
                // showEndcardBackground reveals them.
                if (leadVideoFlag != 1 && leadVideoFlag != 2) {
                    adProtoView.setVisibility(View.VISIBLE);
                    igeCountDownView.setVisibility(View.VISIBLE);
                } else {
                    adProtoView.setVisibility(View.INVISIBLE);
                    igeCountDownView.setVisibility(View.INVISIBLE);
                }
                // The banner delay is the session length minus the reward time: 180 and 60 seconds
                // give 120000 ms.
                igeCountDownView.setParams((instantSeconds - paidCountTime) * 1000, clickUrl, gameName, gameScore, iconUrl, gameDownStr);
                igeCountDownView.startCountDown(instantSeconds);
                countDownStartTime = System.currentTimeMillis();
                // Offer type 4 shows the close countdown only after the placement's delay in
                // seconds, or 0 when the placement is not found.
                if (offerBean.getOfferType() == 4) {
                    Placement placement = SenSdkCore.getInstance().findValidPlacement(placementId);
                    int countTime = 0;
                    if (placement != null) {
                        countTime = placement.getCountDownDelay();
                    }
                    // One-shot Timer that cancels itself after posting the visibility change to
                    // the UI thread.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            WebviewActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    countDownView.setVisibility(View.VISIBLE);
                                }
                            });
                            timer.cancel();
                        }
                    }, countTime * 1000);
                } else {
                    // Flag 2 keeps the close countdown hidden; otherwise it shows at once.
                    if (leadVideoFlag == 2) {
                        countDownView.setVisibility(View.INVISIBLE);
                    } else {
                        countDownView.setVisibility(View.VISIBLE);
                    }
                }

                SenLogger.v("ListenersWrapper", "paidCountTime: " + paidCountTime);
                // 60 seconds becomes 60000 ms. onFinish grants the reward, and onTick reports the
                // time nodes.
                countDownView.setDuration(paidCountTime * 1000, new CountDownView.OnFinishListener() {
                    @Override
                    public void onFinish() {
                        SenLogger.v("ListenersWrapper", "Paid notify from count down finish() IGE");
                        // The endcard page is made visible before the skip check, so this happens
                        // on the skip path too.
                        if (endcardWebView != null) {
                            endcardWebView.setVisibility(View.VISIBLE);
                        }
                        if (skipFlag) return;
                        paidFlag = true;
                        // Show type 2 gets no onRewarded call.
                        if (showType != 2) {
                            SenSdkCore.getInstance().onRewarded(placementId, amount, unit, campaignId, offerId, sessionId, oldSessionId, true, showType, videoType, "" + offerBean.getIge_leadvideo_flag(), sdkStatus, leadVideoReady ? "0" : "-1", "1");
                        }
                        // If the page already ended the trail, the reward finish ends it now with
                        // finished=true, which moves on to the endcard or closes.
                        if (WebviewActivity.this.isTrailEnd()) {
                            SenLogger.v(logTag, "Paid notify from count down finish() IGE  isTrailEnd " + WebviewActivity.this.isTrailEnd());
                            endTrail(true);
                        } else {
                            SenLogger.v(logTag, "Paid notify from count down finish() IGE  no isTrailEnd " + WebviewActivity.this.isTrailEnd());
                        }
                    }

                    @Override
                    public void onTick(int duration, int sum) {
                        try {
                            // Compares the head node with the fraction 1.0*duration/sum. With
                            // nodes 0.25 and 0.5, a duration of 15000 and a sum of 60000 give
                            // 0.25, so node 0.25 is reported and removed, leaving 0.5. A sum of 0
                            // is skipped.
                            if (timeNodes != null && timeNodes.size() > 0 && sum != 0) {
                                double doubleTime = timeNodes.get(0);
                                if (doubleTime <= (1.0 * duration / sum)) {
                                    SenLogger.d(logTag, " xjq URL=node=" + doubleTime + "   " + duration / sum);
                                    timeNodes.remove(0);
                                    if (weakActivity != null && weakActivity.get() != null) {
                                        EventTracker.getInstance(weakActivity.get()).trackProgress(placementId, AdHelper.getTrackingKey(weakActivity.get(), showType, placementId),
                                                offerId, EnvironmentInfo.getNetworkState(weakActivity.get()), "3", videoType, sessionId, "" + doubleTime);
                                        SenSdkCore.getInstance().reportImpression(weakActivity.get(), placementId, clickUrl, appStoreUrl, pkgName, "" + doubleTime, true, showType, videoType, sessionId, oldSessionId, null);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Maps a score to "4", "4.5" or "5". "4.7" and "4.5" give "5", "4.2" and "4" give "4.5", and
     * "3.8" gives "4". An empty score is read as 4, and a non-numeric one makes parseFloat throw.
     */
    private static String formatScore(String score) {
        float mScore = 4;
        final String hScore; //4.5
        final String nScore; //5
        String rScore = "4";// rating score
        if (!TextUtils.isEmpty(score)) {
            mScore = Float.parseFloat(score);
        }
        hScore = "4.5";
        nScore = "5";

        if ((mScore >= 4.5) && mScore <= 5 || mScore >= 5) {
            rScore = nScore;
        } else if (mScore >= 4 && (mScore <= 4.5)) {
            rScore = hScore;
        }
        return rScore;
    }

    private void startLeadVideo(boolean offline, final String leadVideoPath) {
        try {
            // The start event and playback happen only when checkAppAvailable passes; failures are
            // logged.
            if (SenSdkCore.getInstance().checkAppAvailable(WebviewActivity.this)) {
                String trackingKey = AdHelper.getTrackingKey(WebviewActivity.this, showType, placementId);
                SenSdkCore.getInstance().reportGuideEvent(WebviewActivity.this, offerBean, placementId, trackingKey, "igeguide", 12, "start", "", offline);
                playVideo(videoView, leadVideoPath, offline);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stretches the VideoView over its parent, attaches a hidden MediaController and plays the
     * file. Preparation reports timing and, for flag 1, starts the countdown and the end polling.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void playVideo(final VideoView vv, final String leadVideoPath, final boolean offline) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        vv.setLayoutParams(params);
        SenLogger.d("ListenersWrapper", "path " + leadVideoPath + " offline:" + offline);
        MediaController mc = new MediaController(WebviewActivity.this);
        // Hidden, so no transport controls show over the ad.
        mc.setVisibility(View.INVISIBLE);

        vv.setMediaController(mc);

        vv.setVideoURI(Uri.parse(leadVideoPath));
        // Reset before start, so the first preparation of this video runs the one-time work.
        videoPreparedFlag = false;
        vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // 当视频准备就绪（准备播放）时
            @Override
            public void onPrepared(final MediaPlayer mp) {
                // Registered on every preparation, ahead of the one-time guard, so each resume
                // after seekVideoToLast restarts playback and polling.
                if (leadVideoFlag == 1) {
                    mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mediaPlayer) {
                            if (videoPaused) {
                                vv.start();
                                videoPaused = false;

                                if (mainHandler != null && progressRunnable != null) {
                                    mainHandler.post(progressRunnable);
                                }
                            }
                        }
                    });
                }

                if (videoPreparedFlag) {
                    return;
                }

                videoPreparedFlag = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long videoStartedTime = System.currentTimeMillis();
                        // Time from start() to preparation in milliseconds, e.g. "350", which is
                        // also stored as the prepare time.
                        preloadCostStatus = "" + (videoStartedTime - videoStartTime);
                        videoPrepareTime = videoStartedTime;
                        String trackingKey = AdHelper.getTrackingKey(WebviewActivity.this, showType, placementId);
                        SenSdkCore.getInstance().reportGuideEvent(WebviewActivity.this, offerBean, placementId, trackingKey, "igeguide", 12, "started", "" + (videoStartedTime - videoStartTime), offline);
                    }
                });

                // Flag 1 ties the countdown and the 300 ms end polling to the video.
                if (leadVideoFlag == 1) {
                    startCountDown();
                    vv.post(progressRunnable);
                }
                // Clears the view background once the first frame renders.
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            vv.setBackgroundColor(Color.TRANSPARENT);
                        }
                        return true;
                    }
                });
            }
        });
        vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.i("ListenersWrapper", "播放完毕");
            }
        });
        // Returning false lets VideoView go on with its default error handling.
        vv.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.i("ListenersWrapper", "播放失败");
                return false;
            }
        });
        // Taken just before start, so preloadCostStatus measures preparation.
        videoStartTime = System.currentTimeMillis();
        vv.requestFocus();// 获取视频焦点
        vv.start();
    }

    /**
     * Marks the lead video done. Status becomes "0", the page's own video starts, videoComplete
     * stops seekVideoToLast, and the transition runs if the video layer is still shown.
     */
    public void onTrailFinished() {
        sdkStatus = "0";
        playVideoAd();
        this.videoComplete = true;
        onLeadVideoEnd();
    }

    /**
     * Configures the layout's WebView for the local page: JavaScript, DOM storage, file access, no
     * HTTP cache, autoplay without a gesture, and the "ige" bridge. It then loads index.html from
     * the "h5" storage folder.
     */
    private void initWebView() {
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true); // 是否支持js
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 是否允许js弹出窗口
        webSettings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        // The bridge name must match the "ige." prefix used in initJsCall's apiMap.
        jsBridge = new JsBridge(this, jsCallback);
        webView.addJavascriptInterface(jsBridge, "ige");

        // Every link is routed through routeNavigation, which loads only file URLs in this
        // WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return routeNavigation(WebviewActivity.this, view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs initJsCall for the first finished page only; later loads do not send init
                // again.
                if (!pageLoaded) {
                    pageLoaded = true;

                    long loadEndTime = System.currentTimeMillis();
                    SenLogger.e(SdkConstants.prefsName, "  ige  setLoad_h5_end  time   = " + loadEndTime);

                    DebugFlags.traceInfo.setLoad_h5_end(loadEndTime);

                    initJsCall();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            // On API 23 and later, errors are forwarded to the older overload with their code,
            // text and URL.
            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }
        });

        // Overwrites the static indexPageUrl with the stored page path.
        String h5Path = StorageUtils.getStoragePath(WebviewActivity.this, "h5");
        indexPageUrl = "file:///" + h5Path + File.separator + "index.html";
        DebugFlags.traceInfo.setLoad_h5_begin(System.currentTimeMillis());
        webView.loadUrl(indexPageUrl);

        if (leadVideoFlag != 1 && leadVideoFlag != 2) {
            webView.setVisibility(View.VISIBLE);
        } else {
            webView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reports a close with the current countdown cost and paidFlag, without finishing. Skipped
     * while finishing.
     */
    public void onPaidCountdownEnd() {
        if (isFinishing()) {
            return;
        }
        int cost = 0;
        if (countDownView != null) {
            cost = countDownView.getCurrentCostValue();
        }
        SenSdkCore.getInstance().onAdClose(placementId, campaignId, cost + "", offerId, amount, sessionId, oldSessionId, "3", paidFlag, closed, true, showType, videoType,
                null, encodedExtra, "" + offerBean.getIge_leadvideo_flag(), sdkStatus, leadVideoReady ? "0" : "-1", "1");
    }

    /**
     * Starts background downloads for the cover and icon and records where each will land in
     * "local_cover". initEndcard uses these paths only when the file is a valid image and the task
     * reports success.
     */
    private void preloadCovers() {
        if (!TextUtils.isEmpty(coverUrl)) {
            cover_task = new CoverPreloadTask(WebviewActivity.this, coverUrl);
            cover_task.execute();
            coverPath = StorageUtils.getStoragePath(WebviewActivity.this, "local_cover") + File.separator + CoverPreloadTask.extractFileName(coverUrl);
        }

        if (!TextUtils.isEmpty(iconUrl)) {
            icon_task = new CoverPreloadTask(WebviewActivity.this, iconUrl);
            icon_task.execute();
            iconPath = StorageUtils.getStoragePath(WebviewActivity.this, "local_cover") + File.separator + CoverPreloadTask.extractFileName(iconUrl);
        }
    }

    /**
     * @param orientation adjust margin according to the orientation
     */
    public void adjustMargin(int orientation) {
        // Letterboxes the page container to 16:9. The margin is the long side minus 16/9 of the
        // short side, halved except for long sides of 2076 and 2030. So 1080x2340 gives
        // (2340-1920)/2 = 210, 1080x2076 gives 156, and a screen narrower than 16:9 gives a
        // negative value and no margin.
        int widthPixels = Resources.getSystem().getDisplayMetrics().widthPixels;
        int heightPixels = Resources.getSystem().getDisplayMetrics().heightPixels;

        int shortSide = (widthPixels > heightPixels) ? heightPixels : widthPixels;
        int longSide = (widthPixels > heightPixels) ? widthPixels : heightPixels;
        int margin_land = 0;
        int margin_por = 0;
        if (longSide == 2076 || longSide == 2030) {
            margin_land = (int) (longSide - shortSide * (16f / 9));
        } else {
            margin_land = (int) (longSide - shortSide * (16f / 9)) / 2;
        }
        margin_por = margin_land;

        // Posted only to log the container and WebView sizes after layout.
        webView.post(new Runnable() {
            @Override
            public void run() {
                int mRlContainerWidth = containerLayout.getWidth();
                int mRlContainerHeight = containerLayout.getHeight();
                if (webView == null) return;
                int width1 = webView.getWidth();
                int height1 = webView.getHeight();
                SenLogger.e("xjq", "  mRlContainer width1 =   " + mRlContainerWidth + " , mRlContainer =  " + mRlContainerHeight);
                SenLogger.e("xjq", "  mWebView width1 =   " + width1 + " , height1 =  " + height1);
            }
        });
        SenLogger.e("xjq", "  with  " + shortSide + " heigh  " + longSide + "\n  margin_land  " + margin_land + "  " + "margin_por " + margin_por);
        if (margin_land > 0 && margin_por > 0 && widthPixels > 0 && heightPixels > 0) {

            RelativeLayout.LayoutParams containerLayout_param = (RelativeLayout.LayoutParams) containerLayout.getLayoutParams();
            RelativeLayout.LayoutParams adProtoParams = (RelativeLayout.LayoutParams) adProtoView.getLayoutParams();
            RelativeLayout.LayoutParams igeCountDownParams = (RelativeLayout.LayoutParams) igeCountDownView.getLayoutParams();
            RelativeLayout.LayoutParams countDownParams = (RelativeLayout.LayoutParams) countDownView.getLayoutParams();

            // Orientation 1 puts the margin on top and bottom, and 0 puts it on left and right.
            if (orientation == 1) {
                containerLayout_param.setMargins(0, margin_por, 0, margin_por);
                containerLayout.setLayoutParams(containerLayout_param);
            } else if (orientation == 0) {
                containerLayout_param.setMargins(margin_land, 0, margin_land, 0);
                containerLayout.setLayoutParams(containerLayout_param);
            }
        } else {
            SenLogger.e("xjq", " 超出移动边距 ");
        }
    }

    /**
     * Stops signal updates, pauses the lead video, page and countdown, and reports a pause state
     * when the network is down or metered.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (telephonyManager != null) {
            telephonyManager.listen(signalListener, SignalStrengthListener.LISTEN_NONE);
        }
        pauseVideo();
        pausePlayback();
        // Only a lost or metered connection counts as an interruption; the flag is not cleared
        // afterwards.
        if (!NetworkUtils.isConnected(WebviewActivity.this) || NetworkUtils.isMetered(WebviewActivity.this)) {
            interruptFlag = true;
            SenSdkCore.getInstance().reportPauseState(true, System.currentTimeMillis(), sessionId);
        }
    }

    private void pausePlayback() {
        try {
            if (webView != null) {
                // The pause flag is set only when a page exists.
                videoPaused = true;
            }
            unmuteVideo();
            if (countDownView != null) {
                countDownView.pause();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reapplies full screen whenever the window regains focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            applyFullScreen();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SenLogger.d(logTag, "onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
        try {
            applyFullScreen();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts signal updates and undoes pausePlayback.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (telephonyManager != null) {
            telephonyManager.listen(signalListener, SignalStrengthListener.LISTEN_SIGNAL_STRENGTHS);
        }
        resumePlayback();
    }

    /**
     * Undoes pausePlayback. It reports the resume when the pause was an interruption, seeks a
     * flag-1 lead video back so its seek listener restarts it, and clears the pause flag directly
     * only when there is no lead video. While a dialog shows it stops there, leaving the countdown
     * paused.
     */
    private void resumePlayback() {
        try {
            if (videoPaused) {
                if (interruptFlag) {
                    SenSdkCore.getInstance().reportPauseState(false, System.currentTimeMillis(), sessionId);
                }
                seekVideoToLast();
                if (leadVideoFlag == 0) {
                    videoPaused = false;
                }
            }
            if (AdDialog.isShowing()) {
                return;
            }
            // The page voice is sent as 0.0 once the lead video is done or absent, and as 1.0
            // while the lead video is still playing.
            if ((videoComplete || (leadVideoFlag != 1 && leadVideoFlag != 2))) {
                muteVideo();
            } else {
                unmuteVideo();
            }
            if (countDownView != null) {
                countDownView.resume();
            }
            applyFullScreen();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean isTrailEnd() {
        return trailEnd;
    }

    public void setTrailEnd(boolean trailEnd) {
        this.trailEnd = trailEnd;
    }

    /**
     * Cancels the image downloads, destroys the web views, and stops the countdown, progress
     * timer, no-ad timer and every queued handler task. It then destroys SenSdkCore's shared
     * WebView.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SenLogger.e(logTag, "onDestroy");
        if (cover_task != null) {
            cover_task.cancel(true);
        }
        if (icon_task != null) {
            icon_task.cancel(true);
        }
        destroyWebViews();
        if (countDownView != null) {
            countDownView.cancle();
        }
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        cancelNoAdTimer();
        if (mainHandler != null) {
            mainHandler.removeCallbacks(progressRunnable);
            // Clears the end poll and any other posted runnables, so none touch destroyed views.
            mainHandler.removeCallbacksAndMessages(null);
        }
        videoPaused = false;
        if (SenSdkCore.getInstance().webView != null) {
            SenSdkCore.getInstance().webView.destroy();
            SenSdkCore.getInstance().webView = null;
        }
    }

    /**
     * An empty extra is replaced by "sen_res=", which encodes to "sen_res%3D". The value is
     * URL-encoded as UTF-8.
     */
    public void setEncodedExtra(String extra) {
        try {
            encodedExtra = URLEncoder.encode(TextUtils.isEmpty(extra) ? "sen_res=" : extra, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The page ended the trail: its extra is kept for the finish dialog's close report, the
     * timeout interrupt is sent once, the finish dialog shows and the page is detached.
     */
    public void onJsTrailEnd(String extra) {
        extraParams = extra;
        notifyInterruptByTimeout();
        showTrailEndDialog();
        clearWebHolder();
    }

    /**
     * Records when and how the page acknowledged start.
     */
    public void onStartWebsdkCalled(String called) {
        DebugFlags.traceInfo.setStart_websdk_end(System.currentTimeMillis());
        DebugFlags.traceInfo.setStart_websdk_called(called);
    }

    /**
     * Init acknowledged: records the timing and sends the start payload.
     */
    public void onInitWebsdkEnd(String called) {
        DebugFlags.traceInfo.setInit_websdk_end(System.currentTimeMillis());
        DebugFlags.traceInfo.setInit_websdk_called(called);
        sendStartInfo();
    }

    /**
     * Removes the page from its holder on the UI thread; nothing happens when there is no page.
     */
    private void clearWebHolder() {
        if (WebviewActivity.this.webView != null) {
            WebviewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        webHolder.removeAllViews();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Releases the layout's own page WebView and the endcard WebView, each after clearing its
     * in-memory cache. A preloaded page WebView is only detached.
     */
    private void destroyWebViews() {
        if (webHolder != null && webView != null) {
            webHolder.removeAllViews();
            // only the layout's own WebView is destroyed here; a preloaded one is kept
            if (webView.getId() == R.id.wv_play) {
                if (webView != null) {
                    webView.clearCache(false);
                    try {
                        webView.destroy();
                        webView = null;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    webView = null;
                }
            }
        }
        // The endcard WebView is destroyed whatever its origin.
        if (endcardWebView != null) {
            endcardWebView.clearCache(false);
            try {
                endcardWebView.destroy();
                endcardWebView = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            endcardWebView = null;
        }
    }

    /**
     * The back key is consumed until closed is set by the finish dialog; other keys pass through.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (closed) {
                return super.dispatchKeyEvent(event);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Stores the callback and offer in statics, copies the map's values into extras and turns
     * config colours into ints. The map must hold Integer values for paidCountTime, showType,
     * pointx, pointy and video_type and a Long for clickTime, or unboxing throws.
     */
    public static void launch(Activity activity, String pkgName, int orientationFrom, Offer offerBean, int orientation, String channel, String instantDuration, JsCallback jsCallback, Map<String, Object> map) {
        WebviewActivity.jsCallback = jsCallback;
        WebviewActivity.offerBean = offerBean;

        String gameName = (String) map.get("gameName");
        String gameScore = (String) map.get("gameScore");
        String iconUrl = (String) map.get("iconUrl");
        String coverUrl = (String) map.get("coverUrl");
        String clickUrl = (String) map.get("clickUrl");
        String appStoreUrl = (String) map.get("appstore_url");
        String placementId = (String) map.get("placementId");
        String gameDownStr = (String) map.get("gameDownStr");
        String wallDownloads = (String) map.get("wallDownloads");
        int paidCountTime = (Integer) map.get("paidCountTime");
        String campaignId = (String) map.get("campaignid");
        String offerId = (String) map.get("offerid");
        String sessionId = (String) map.get("sessionid");
        String oldSessionId = (String) map.get("old_sessionid");
        String amount = (String) map.get("amount");
        String unit = (String) map.get("unit");
        String amountUrl = (String) map.get("amountUrl");
        String privacyUrl = (String) map.get("privacyUrl");
        String gaid = (String) map.get("gaid");
        String webviewVersion = (String) map.get("webviewVersion");
        String userAgent = (String) map.get("userAgent");
        long clickTime = (Long) map.get("clickTime");

        // showType goes into a static field, not the Intent.
        showType = (Integer) map.get("showType");

        SenLogger.e("webviewACt", "pkgName=" + pkgName);
        // Portrait orientation picks the portrait activity, and any other value picks the
        // landscape one.
        Intent intent = new Intent(activity, orientation == Configuration.ORIENTATION_PORTRAIT ?
                IGEWebviewPortraitActivity.class : IGEWebviewLandActivity.class);

        intent.putExtra("offerBean", WebviewActivity.offerBean);
        intent.putExtra("pkgName", pkgName);
        intent.putExtra("orientation", orientation);
        intent.putExtra("orientationFrom", orientationFrom);
        intent.putExtra("channel", channel);
        intent.putExtra("instantduration", instantDuration);
        intent.putExtra("gameName", gameName);
        intent.putExtra("gameInfo", (String) map.get("gameInfo"));
        intent.putExtra("iconUrl", iconUrl);
        intent.putExtra("coverUrl", coverUrl);
        // formatScore maps the score before it is stored, so the activity sees "4", "4.5" or "5".
        intent.putExtra("gameScore", formatScore(gameScore));
        intent.putExtra("gameDownStr", gameDownStr);
        intent.putExtra("wallDownloads", wallDownloads);
        intent.putExtra("clickUrl", clickUrl);
        intent.putExtra("appstore_url", appStoreUrl);
        intent.putExtra("placementId", placementId);
        intent.putExtra("paidCountTime", paidCountTime);
        intent.putExtra("campaignid", campaignId);
        intent.putExtra("offerid", offerId);
        intent.putExtra("sessionid", sessionId);
        intent.putExtra("old_sessionid", oldSessionId);
        intent.putExtra("amount", amount);
        intent.putExtra("unit", unit);
        intent.putExtra("amountUrl", amountUrl);
        intent.putExtra("privacyUrl", privacyUrl);
        intent.putExtra("gaid", gaid);
        intent.putExtra("webviewVersion", webviewVersion);
        intent.putExtra("userAgent", userAgent);

        String endCtaText = (String) map.get("key_enddownbtntext");
        String endCtaBackColor = (String) map.get("key_enddownbtnbgcolor");
        String endShopPic = (String) map.get("key_endshoppic");
        String endCtaTextColor = (String) map.get("key_enddownbtntextcolor");
        String endCtaEdgeColor = (String) map.get("key_enddownbtnedgecolor");
        String endCardUrl = (String) map.get("key_endcardurl");
        String endCardId = (String) map.get("key_endcardid");
        String endCardMd5 = (String) map.get("key_endcardmd5");
        String igeAddParams = (String) map.get("ige_add_params");

        intent.putExtra("key_enddownbtntext", endCtaText);
        intent.putExtra("key_enddownbtnbgcolor", endCtaBackColor);
        intent.putExtra("key_endshoppic", endShopPic);
        intent.putExtra("key_enddownbtntextcolor", endCtaTextColor);
        intent.putExtra("key_enddownbtnedgecolor", endCtaEdgeColor);
        intent.putExtra("key_endcardurl", endCardUrl);
        intent.putExtra("key_endcardid", endCardId);
        intent.putExtra("key_endcardmd5", endCardMd5);
        intent.putExtra("ige_add_params", igeAddParams);

        String onlineUrl = (String) map.get("onlineUrl");
        String amountIcon = (String) map.get("amountIcon");
        int pointX = (Integer) map.get("pointx");
        int pointY = (Integer) map.get("pointy");
        int video_type = (Integer) map.get("video_type");

        intent.putExtra("onlineUrl", onlineUrl);
        intent.putExtra("amountIcon", amountIcon);
        intent.putExtra("pointx", pointX);
        intent.putExtra("pointy", pointY);
        intent.putExtra("video_type", video_type);
        intent.putExtra("clickTime", clickTime);

        // Defaults used without config. Colour strings must parse with Color.parseColor, as
        // "#FFCD00" does, or launch throws.
        int transType = 0;
        String transBgColor = "#FFCD00";
        String transProgColor = "#FA0460";
        String loadTextColor = "#FFFFFF";
        String loadFrameColor = "#FFFFFF";

        if (SenSdkCore.getInstance().hasConfig()) {
            transType = SenSdkCore.getInstance().getConfigManager().getConfig().getTransType();
            transBgColor = SenSdkCore.getInstance().getConfigManager().getConfig().getTransBgColor();
            transProgColor = SenSdkCore.getInstance().getConfigManager().getConfig().getTransProgColor();
            loadTextColor = SenSdkCore.getInstance().getConfigManager().getConfig().getLoadTextColor();
            loadFrameColor = SenSdkCore.getInstance().getConfigManager().getConfig().getLoadFrameColor();
        }
        int transBgColorValue = Color.parseColor(transBgColor);
        int transProgColorValue = Color.parseColor(transProgColor);
        int loadTextColorValue = Color.parseColor(loadTextColor);
        int loadFrameColorValue = Color.parseColor(loadFrameColor);
        intent.putExtra("transType", transType);
        intent.putExtra("transBgColor", transBgColorValue);
        intent.putExtra("transProgColor", transProgColorValue);
        intent.putExtra("load_text_color_value", loadTextColorValue);
        intent.putExtra("load_frame_color_value", loadFrameColorValue);
        activity.startActivity(intent);
    }

    /**
     * Skips straight to the endcard page before the reward. It sets the skip and
     * endcard-from-countdown flags, reports the endcard, freezes the cost and swaps the page for
     * the endcard page. Does nothing once paid.
     */
    public void skipToEndcard() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        requestIgeExp();

                        if (!paidFlag) {
                            endcardFromCountdown = true;
                            skipFlag = true;
                            paidFlag = false;
                            reportEndcard();
                            if (countDownView != null) {
                                // Cost is read before end and cancel, so the frozen value reflects
                                // the time played.
                                costValue = countDownView.getCurrentCostValue();
                                countDownView.end();
                                countDownView.cancle();
                            }
                            if (igeCountDownView != null) {
                                igeCountDownView.setVisibility(View.INVISIBLE);
                                webView.setVisibility(View.INVISIBLE);
                                endcardWebView.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
        } catch (NullPointerException e) {
        }
    }

    /**
     * Tears down the trail on the UI thread: hides tips, stops the page trail, tells the bridge to
     * quit and pauses the countdown. With finished and paidFlag it then shows the endcard or, when
     * the offer disables it, reports close and click and finishes. A skip returns before any of
     * this.
     */
    public void endTrail(final boolean finished) {
        if (skipFlag) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideTipView();

                stopTrail();

                if (jsBridge != null) {
                    jsBridge.quit("");
                }

                if (countDownView != null) {
                    countDownView.pause();
                }

                // Ends that are unfinished or unpaid stop after the teardown.
                if (finished && paidFlag) {
                    if (countDownView != null) {
                        countDownView.setVisibility(View.INVISIBLE);
                    }

                    // The offer's endcard setting of 1 selects the endcard; any other value
                    // closes.
                    if (offerBean != null && offerBean.getIf_show_endcard() == 1) {
                        showEndcard(false);
                    } else {
                        // No endcard: the close is reported, the click is tagged "8", and the
                        // activity finishes without notifyAdClosed.
                        onPaidCountdownEnd();
                        SenSdkCore.getInstance().onAdClick("", placementId, campaignId, offerId, clickUrl, appStoreUrl, videoType, "8", getJumpUrl(), "3", true, showType, sessionId, oldSessionId, isTrailEnd(), "" + getCostTime(), buildEventData());
                        finish();
                    }
                }
            }
        });
    }

    /**
     * the endcardEventData for google bi
     */
    public AdEventData buildEventData() {
        // Event data sent with clicks: cost from getCostTime, flag "1", lead video readiness and
        // flag, and sdkStatus.
        AdEventData eventData = new AdEventData();
        eventData.setCostTime("" + getCostTime());
        eventData.setEventFlag("1");
        eventData.setLeadVideoState(leadVideoReady ? "0" : "-1");
        eventData.setLeadVideoFlag("" + offerBean.getIge_leadvideo_flag());
        eventData.setSdkStatus(sdkStatus);
        return eventData;
    }

    /**
     * Cost in seconds for reports: costValue after a skip, otherwise the live countdown. For flag
     * 1, the video's seconds within its minute are subtracted, so 45 at 12500 ms gives 33. Returns
     * 0 without a countdown view.
     */
    public int getCostTime() {
        int countTime = 0;
        if (countDownView != null) {
            if (skipFlag) {
                countTime = costValue;
            } else {
                if (countDownView != null) {
                    countTime = countDownView.getCurrentCostValue();
                }
            }
            if (leadVideoFlag == 1) {
                int lastTime;
                if (videoPosition < 0) {
                    lastTime = videoDuration;
                } else {
                    lastTime = videoPosition;
                }
                countTime = countTime - lastTime % (60 * 1000) / 1000;
            }
        }
        return countTime;
    }

    /**
     * With isInit it loads the endcard page, hidden, and fills it through initEndcard once loaded.
     * Without isInit and with paidFlag it shows that page over everything, reports it and
     * schedules the close countdown. If the endcard file is missing, it falls back to the native
     * container.
     */
    public void showEndcard(final boolean isInit) {
        if (isInit && endcardWebView != null) {
            endcardWebView.setVisibility(View.INVISIBLE);
        }

        if (!isInit && paidFlag) {
            igeCountDownView.setVisibility(View.INVISIBLE);
            adProtoView.setVisibility(View.VISIBLE);
            endcardFromCountdown = true;
            reportEndcard();
            // The close countdown appears after the config delay in seconds, or after 1 second
            // without config.
            int delay = 1;
            if (SenSdkCore.getInstance() != null && SenSdkCore.getInstance().getConfigManager() != null && SenSdkCore.getInstance().getConfigManager().getConfig() != null) {
                delay = SenSdkCore.getInstance().getConfigManager().getConfig().getEndcardCountDownDelay();
            }

            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    WebviewActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            countDownView.setVisibility(View.VISIBLE);
                        }
                    });
                    timer.cancel();
                }
            }, delay * 1000);
        }

        // The endcard page is expected at localEndcard/<id>/data/<id>.html.
        final String endcardPath = StorageUtils.getStoragePath(WebviewActivity.this, "localEndcard") + "/" + endCardId + "/data/" + endCardId + ".html";
        File f = null;
        if (!TextUtils.isEmpty(endcardPath))
            f = new File(endcardPath);
        if (f != null && f.exists()) {
            SenLogger.d("ListenersWrapper", "  endcard exists ");
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (countDownView != null && !isInit) {
                        countDownView.pause();
                    }
                    if (webView != null && endcardWebView != null && isInit) {

                        if (leadVideoFlag != 1 && leadVideoFlag != 2) {
                            webView.setVisibility(View.VISIBLE);
                        } else {
                            webView.setVisibility(View.VISIBLE);
                        }

                        SenLogger.d(logTag, "  endcard show and isInit " + isInit);
                        // The bridge receives the jump URL and trail state as they are now;
                        // reportEndcard later updates its trail state.
                        endcardBridge = new EndcardBridge(WebviewActivity.this, clickUrl, appStoreUrl, placementId, campaignId, offerId, getJumpUrl(), "3", true, showType, videoType, sessionId, oldSessionId, isTrailEnd());
                        endcardWebView.addJavascriptInterface(endcardBridge, "EndcardJsInterface");
                        endcardWebView.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                SenLogger.d("WebviewActi", "overriding loading = " + url);
                                return routeNavigation(WebviewActivity.this, view, url);
                            }

                            @Override
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);
                                SenLogger.d("WebviewActi", "onPageFinished url = " + url);
                                // initEndcard runs for the first finished endcard page only.
                                if (!endcardPageLoaded) {
                                    endcardPageLoaded = true;
                                    initEndcard();
                                }
                            }
                        });
                        endcardWebView.loadUrl("file://" + endcardPath);
                    } else if (webView != null && endcardWebView != null && paidFlag) {
                        SenLogger.d("ListenersWrapper", "show EndCard ");
                        endcardWebView.setVisibility(View.VISIBLE);
                        videoLayout.setVisibility(View.INVISIBLE);
                        if (webContainer != null) {
                            webContainer.setVisibility(View.INVISIBLE);
                        }
                        webHolder.setVisibility(View.INVISIBLE);
                        webView.setVisibility(View.INVISIBLE);
                        if (countDownView != null) {
                            countDownView.cancle();
                        }
                    }
                    applyFullScreen();
                }
            });
            return;
        }

        // File missing: paid is set, and the native endcard fades in over 1500 ms, but only on a
        // paid, non-init call while it is not already visible.
        setPaid(true);
        if (endcardContainer != null && endcardContainer.getVisibility() != View.VISIBLE && !isInit && paidFlag) {
            if (countDownView != null && !isInit) {
                countDownView.pause();
            }
            loadImage(coverUrl, endcardCover);
            loadImage(iconUrl, endcardIcon);
            AnimationSet scaleAnim = new AnimationSet(true);
            Animation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(1500);
            scaleAnim.addAnimation(animation);
            endcardContainer.setVisibility(View.VISIBLE);

            endcardContainer.startAnimation(scaleAnim);
        }
    }

    private void reportEndcard() {
        if (endcardBridge != null) {
            endcardBridge.setTrailEnd(!endcardClosed && isTrailEnd());
        }
        // The trail-shown flags are complementary, "1","0" or "0","1". The following flag stays 1
        // until the endcard is closed from the page.
        SenSdkCore.getInstance().reportEndcardShow(placementId, trackingKey,
                offerId, campaignId, sessionId, getTrailShown() ? "1" : "0",
                getTrailShown() ? "0" : "1", !endcardClosed ? 1 : 0, videoType, "" + offerBean.getIge_leadvideo_flag(),
                sdkStatus, leadVideoReady ? "0" : "-1", "1");
    }

    /**
     * Fills the endcard page by calling its init with a JSON ad object: CTA text and colours, shop
     * picture, icon, cover, title, stars, description and downloads.
     */
    public void initEndcard() {
        if (endcardWebView != null) {
            WebviewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject endcardObj = new JSONObject();
                        JSONObject adObj = new JSONObject();
                        adObj.put("cta_text", "" + endCtaText);
                        adObj.put("cta_text_col", "" + endCtaTextColor);
                        adObj.put("cta_back_col", "" + endCtaBackColor);
                        adObj.put("cta_edge_col", "" + endCtaEdgeColor);

                        // An empty shop picture, or the literal text "null", is sent as "".
                        if (!TextUtils.isEmpty(endShopPic) && !TextUtils.equals(endShopPic.toLowerCase(), "null")) {
                            adObj.put("cta_pic", "" + endShopPic);
                        } else {
                            adObj.put("cta_pic", "");
                        }
                        // Local copies are used when the preload succeeded and the file is a valid
                        // image; otherwise the remote URL is sent.
                        if (ImageUtils.isValidImage(iconPath) && icon_task.isSuccess()) {
                            adObj.put("icon", "file:///" + iconPath);
                        } else {
                            adObj.put("icon", iconUrl);
                        }
                        if (ImageUtils.isValidImage(coverPath) && cover_task.isSuccess()) {
                            adObj.put("cover", "file:///" + coverPath);
                        } else {
                            adObj.put("cover", coverUrl);
                        }
                        // Apostrophes in the title and description are replaced before the data
                        // reaches the page.
                        adObj.put("title", gameName != null ? gameName.replace("'", "s%0") : "");
                        adObj.put("star", gameScore);
                        adObj.put("desc", gameInfo != null ? gameInfo.replace("'", "s%0") : "");
                        adObj.put("downloads", "" + wallDownloads);

                        endcardObj.put("ad", adObj);
                        // The whole object goes in as one quoted JavaScript string literal.
                        String js = "javascript:init(" + JSONObject.quote(endcardObj.toString()) + ")";
                        SenLogger.d("WebviewAct", "start:" + js);
                        endcardWebView.loadUrl(js);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Finds the native endcard views, fills them, sets their click reporting, draws the stars and
     * configures the endcard WebView's settings. Called once from onCreate.
     */
    private void initEndcardViews() {
        endcardContainer = findViewById(R.id.sdk_rl_endcard_container);
        endcardStarContainer = findViewById(R.id.sdk_endcard_ll_starcontainer);
        endcardContainer.setVisibility(View.INVISIBLE);
        endcardCover = findViewById(R.id.sdk_endcard_iv_cover);
        SenLogger.e(logTag, "iv_conver tag =" + endcardCover.getTag());
        endcardIcon = findViewById(R.id.sdk_endcard_iv_icon);
        endcardTitle = findViewById(R.id.sdk_endcard_tv_title);
        endcardScore = findViewById(R.id.sdk_endcard_tv_score);
        endcardButton = findViewById(R.id.sdk_endcard_btn_download);
        star0Image = findViewById(R.id.sdk_endcard_iv_start0);
        star1Image = findViewById(R.id.sdk_endcard_iv_start1);
        star2Image = findViewById(R.id.sdk_endcard_iv_start2);
        star3Image = findViewById(R.id.sdk_endcard_iv_start3);
        star4Image = findViewById(R.id.sdk_endcard_iv_start4);

        loadImage(iconUrl, endcardIcon);
        loadImage(coverUrl, endcardCover);
        endcardTitle.setText("" + gameName);
        endcardScore.setText("" + gameScore);

        endcardCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SenSdkCore.getInstance().onAdClick("", placementId, campaignId, offerId, clickUrl, appStoreUrl, videoType, "3", getJumpUrl(), "3", true, showType, sessionId, oldSessionId, isTrailEnd(), "" + getCostTime(), buildEventData());
            }
        });

        endcardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SenSdkCore.getInstance().onAdClick("", placementId, campaignId, offerId, clickUrl, appStoreUrl, videoType, "3", getJumpUrl(), "3", true, showType, sessionId, oldSessionId, isTrailEnd(), "" + getCostTime(), buildEventData());
            }
        });

        gameStarScore = 0;
        try {
            gameStarScore = Float.parseFloat(gameScore);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stars follow the score. 5 or more gives five full stars, and 4.5 gives four full and a
        // half. Anything lower, including an unparsable score read as 0, gives four full with the
        // fifth hidden.
        if (gameStarScore >= 5) {
            star0Image.setImageResource(R.drawable.sdk_star_full);
            star1Image.setImageResource(R.drawable.sdk_star_full);
            star2Image.setImageResource(R.drawable.sdk_star_full);
            star3Image.setImageResource(R.drawable.sdk_star_full);
            star4Image.setImageResource(R.drawable.sdk_star_full);
            star4Image.setVisibility(View.VISIBLE);
        } else if (gameStarScore >= 4.5) {
            star0Image.setImageResource(R.drawable.sdk_star_full);
            star1Image.setImageResource(R.drawable.sdk_star_full);
            star2Image.setImageResource(R.drawable.sdk_star_full);
            star3Image.setImageResource(R.drawable.sdk_star_full);
            star4Image.setImageResource(R.drawable.sdk_star_half);
            star4Image.setVisibility(View.VISIBLE);
        } else {
            star0Image.setImageResource(R.drawable.sdk_star_full);
            star1Image.setImageResource(R.drawable.sdk_star_full);
            star2Image.setImageResource(R.drawable.sdk_star_full);
            star3Image.setImageResource(R.drawable.sdk_star_full);
            star4Image.setImageResource(R.drawable.sdk_star_empty);
            star4Image.setVisibility(View.INVISIBLE);
        }

        // Outside orientation 0, the cover's height is set to the screen width.
        if (orientation != 0) {
            ViewGroup.LayoutParams coverParams = endcardCover.getLayoutParams();
            coverParams.height = context.getResources().getDisplayMetrics().widthPixels;
            endcardCover.setLayoutParams(coverParams);
        }

        // Unlike the page WebView, DOM storage and the app cache are off here.
        final WebSettings webSettings = endcardWebView.getSettings();
        webSettings.setJavaScriptEnabled(true); // 是否支持js
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 是否允许js弹出窗口
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            endcardWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    /**
     * Starts after 100 ms and adds 1 every 50 ms while the bar is at most 90. From 3 it reaches 91
     * after 88 ticks, about 4.45 s, and the timer then cancels itself.
     */
    private void startProgressTimer() {
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (loadingBar.getProgress() <= 90) {
                    int progress = loadingBar.getProgress();
                    progress += 1;
                    loadingBar.setProgress(progress);
                } else {
                    progressTimer.cancel();
                }
            }
        }, 100, 50);
    }

    /**
     * Resets the "Impression" pref to 0 and, when no timer exists, starts one for
     * noAdTimeoutSeconds from config. On expiry the page trail stops, the pref becomes 1, the lead
     * video stops and the page is asked for its data. A second call keeps the running timer.
     */
    public void startNoAdTimer() {
        SenLogger.d("IGEJsInterface", "init NoAdTimer");
        PrefsUtil.putInt(WebviewActivity.this, "Impression", 0);
        if (noAdTimer == null) {
            if (SenSdkCore.getInstance().hasConfig()) {
                noAdTimeoutSeconds = SenSdkCore.getInstance().getConfigManager().getConfig().getNoAdTimeout();
            }
            SenLogger.d("IGEJsInterface", "init NoAdTimer countdown=" + noAdTimeoutSeconds);
            // Ticks once a second with nothing to do; only onFinish acts. 15 seconds gives 15000
            // ms.
            noAdTimer = new CountDownTimer(noAdTimeoutSeconds * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    SenLogger.d("IGEJsInterface", "init NoAdTimer onFinish");
                    stopTrail();
                    PrefsUtil.putInt(WebviewActivity.this, "Impression", 1);
                    stopVideo();
                    requestIgeData();
                }
            };
            noAdTimer.start();
        }
    }

    // get gameData
    public void requestIgeData() {
        // Asks the page for senSDK.getIgeData on the UI thread; there is no call without a page.
        if (WebviewActivity.this.webView != null) {
            WebviewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SenLogger.d(SdkConstants.prefsName, "IGEJsInterface" + ("javascript:senSDK.getIgeData()"));
                    WebviewActivity.this.webView.loadUrl("javascript:senSDK.getIgeData()");
                }
            });
        }
    }

    /**
     * Called before close-button handling, on skip and when the finish dialog opens.
     */
    public void requestIgeExp() {
        if (WebviewActivity.this.webView != null) {
            WebviewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SenLogger.d("ListenersWrapper", "getIgeExp" + ("javascript:senSDK.getIgeExp()"));
                    WebviewActivity.this.webView.loadUrl("javascript:senSDK.getIgeExp()");
                }
            });
        }
    }

    /**
     * Tells the page to play its own video; skipped while finishing.
     */
    public void playVideoAd() {
        if (webView != null && !isFinishing()) {
            WebviewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SenLogger.d(SdkConstants.prefsName, "videoPlay" + ("javascript:senSDK.videoPlay()"));
                    webView.loadUrl("javascript:senSDK.videoPlay()");
                }
            });
        }
    }

    /**
     * With an online URL and an offer type other than 4, it cancels the no-ad timer, detaches the
     * page, opens the online video activity and finishes without animation. Otherwise it shows the
     * finish dialog.
     */
    public void handleOnlineUrl() {
        if (!TextUtils.isEmpty(onlineUrl) && offerBean.getOfferType() != 4) {
            if (noAdTimer != null) {
                noAdTimer.cancel();
                SenLogger.e(logTag, "noAdTimer != null  to Viideo ");
            }
            clearWebHolder();
            WebViewContainerActivity.launchVideoActivity(
                    WebviewActivity.this, placementId, onlineUrl, offerBean,
                    amountIcon, pointX, pointY, orientationFrom, showType, 0, clickTime);
            SenLogger.e(logTag, "onlineUrl != null  to Viideo ");
            finish();
            overridePendingTransition(0, 0);
        } else {
            showTrailEndDialog();
            SenLogger.e(logTag, "onlineUrl == null  to oops ");
        }
    }

    /**
     * Hides the lead video layer. The first time only, it sets closed, drops the loading mask,
     * hides the page and endcard, pauses the countdown and shows the finish dialog. Quitting that
     * dialog reports the close with the page's extra and finishes.
     */
    public void showTrailEndDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (videoLayout != null) {
                        videoLayout.setVisibility(View.INVISIBLE);
                    } else {
                        videoLayout = findViewById(R.id.sdk_layout_video);
                        if (videoLayout != null) {
                            videoLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                } catch (Exception e) {
                }
                // closed keeps the dialog from showing twice and unlocks the back key.
                if (!closed) {
                    requestIgeExp();
                    closed = true;
                    hideLoadingMask();
                    if (webView != null) {
                        webView.setVisibility(View.GONE);
                        hideTipView();
                    }
                    if (endcardWebView != null) {
                        endcardWebView.setVisibility(View.INVISIBLE);
                    }

                    if (countDownView != null) {
                        countDownView.pause();
                    }
                    AdDialog.showFinishDialog(WebviewActivity.this, iconUrl, gameStarScore, gameName,
                            new AdDialog.DialogListener() {
                                @Override
                                public void onShow() {
                                }

                                @Override
                                public void onDownloadClick(View v) {
                                    SenSdkCore.getInstance().onAdClick("", placementId, campaignId, offerId, clickUrl, appStoreUrl, videoType, "4", getJumpUrl(), "3", true, showType, sessionId, oldSessionId, isTrailEnd(), "" + getCostTime(), buildEventData());
                                }

                                @Override
                                public void onQuit(Object... args) {
                                    videoPaused = false;
                                    int cost = 0;
                                    if (countDownView != null) {
                                        cost = countDownView.getCurrentCostValue();
                                    }
                                    // Cost is read before endTrail, which pauses the countdown.
                                    endTrail(false);
                                    int realCost = cost;
                                    if (leadVideoFlag == 1) {
                                        int lastTime;
                                        if (videoPosition < 0) {
                                            lastTime = videoDuration;
                                        } else {
                                            lastTime = videoPosition;
                                        }
                                        realCost = cost - lastTime % (60 * 1000) / 1000;
                                    }
                                    SenSdkCore.getInstance().onAdClose(placementId, campaignId, realCost + "", offerId, amount, sessionId, oldSessionId, "3", paidFlag, closed, true
                                            , showType, videoType, extraParams, encodedExtra, "" + offerBean.getIge_leadvideo_flag(), sdkStatus, leadVideoReady ? "0" : "-1", "1");
                                    WebviewActivity.this.notifyAdClosed();
                                    WebviewActivity.this.preloadOffers();
                                    WebviewActivity.this.finish();
                                    WebviewActivity.this.overridePendingTransition(0, 0);
                                }

                                @Override
                                public void onDismiss() {
                                }

                                @Override
                                public void onYes() {
                                }
                            });
                }
            }
        });
    }

    /**
     * Tells the JS callback first. Show type 0 then gets onRewardedAdClosed and 2 gets
     * onPlayIconAdHided; other show types reach only the callback.
     */
    public void notifyAdClosed() {
        if (jsCallback != null) {
            jsCallback.onClosed();
        }
        if (showType == 0) {
            SenSdkCore.getInstance().getListener().onRewardedAdClosed(placementId);
        } else if (showType == 2) {
            SenSdkCore.getInstance().getListener().onPlayIconAdHided(placementId);
        }
    }

    public long getLoadDuration() {
        return loadDuration;
    }

    /**
     * onIgeDisconnect measures preload time up to this mark instead of up to now.
     */
    public void markClickTime() {
        clickTimeStamp = System.currentTimeMillis();
    }

    /**
     * Reports a page error once, sharing the guard with the timeout report. The report is
     * interrupt type "2" with load time since preloadStartTime, URL-encoded error fields and the
     * joined ping results.
     */
    public void onIgeError(String error) {
        if (errorReported) return;
        errorReported = true;
        long loadingDuration = System.currentTimeMillis() - preloadStartTime;
        long timestamp = System.currentTimeMillis();
        SenLogger.d("interrupt", " OnError" + " " + "preload_time " + " " + loadingDuration);
        EventTracker.getInstance(this).trackInterrupt(placementId, AdHelper.getTrackingKey(this, showType, placementId),
                offerId, "3", sessionId, "2", loadingDuration, timestamp, videoType, EnvironmentInfo.getNetworkState(this));

        JSONObject extraObj = encodeExtra(error);

        StringBuffer sb = new StringBuffer();
        // Ping values are joined with a trailing comma, for example "a,b,".
        for (Map.Entry<String, String> entry : PingUtil.pingResults.entrySet()) {
            sb.append(entry.getValue());
            sb.append(",");
        }
        String pingResults = sb.toString();

        ErrorData er = new ErrorData(campaignId, placementId,
                timestamp, "3", "2", extraObj.toString(), "" + SenSdkCore.getInstance().getSdkState(),
                sessionId, offerId, oldSessionId, loadingDuration, 0L, videoType, 1,
                PingUtil.isNetSuccess(), PingUtil.getPingAddress(), loadDuration,
                PrefsUtil.getString(WebviewActivity.this, "android_debug_", ""),
                pingResults, DebugFlags.traceInfo, "" + offerBean.getIge_leadvideo_flag(), trackingKey,
                (DebugFlags.jsPreload ? "1" : "0"), "" + offerBean.getIge_leadvideo_flag(), leadVideoReady ? "0" : "-1", sdkStatus, preloadCostStatus, encodedExtra);
        SenSdkCore.getInstance().reportError(placementId, er, true, showType, videoType);
    }

    /**
     * Reports a disconnect. Preload time ends at the click if one was marked, and broadcast time
     * is the countdown cost. The ErrorData is sent a second later when a page exists, and at once
     * otherwise.
     */
    public void onIgeDisconnect(String error) {
        errorReported = true;
        if (clickTimeStamp > 0) {
            preloadTimeMs = clickTimeStamp - preloadStartTime;
        } else {
            preloadTimeMs = System.currentTimeMillis() - preloadStartTime;
        }

        broadcastTimeMs = countDownView != null ? countDownView.getCurrentCostValue() : 0L;
        final long timestamp = System.currentTimeMillis();
        EventTracker.getInstance(this).trackDisconnect(placementId,
                AdHelper.getTrackingKey(this, showType, placementId),
                offerId, EnvironmentInfo.getNetworkState(this), "3", videoType, sessionId, broadcastTimeMs, paidFlag ? 1 : 0);
        SenLogger.d("ListenersWrapper", " Disconnect" + " " + "preload_time " + " " + preloadTimeMs + "  broadcast_time  " + broadcastTimeMs);
        EventTracker.getInstance(WebviewActivity.this).trackInterrupt(placementId, AdHelper.getTrackingKey(this, showType, placementId),
                offerId, "3", sessionId, "3", preloadTimeMs, timestamp, videoType, EnvironmentInfo.getNetworkState(this));

        final JSONObject extraObj = encodeExtra(error);
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : PingUtil.pingResults.entrySet()) {
            sb.append(entry.getValue());
            sb.append(",");
        }
        final String pingResults = sb.toString();

        if (webView != null) {
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If no extra arrived during that second, a fixed timeout reason is encoded
                    // instead.
                    if (TextUtils.isEmpty(encodedExtra)) {
                        try {
                            encodedExtra = URLEncoder.encode("sen_res=get_exp_timeout", "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    ErrorData er = new ErrorData(campaignId, placementId,
                            timestamp, "3", "3", extraObj.toString(), "" + SenSdkCore.getInstance().getSdkState(),
                            sessionId, offerId, oldSessionId, preloadTimeMs, broadcastTimeMs, videoType,
                            1, PingUtil.isNetSuccess(), PingUtil.getPingAddress(), loadDuration,
                            PrefsUtil.getString(WebviewActivity.this, "android_debug_", ""), pingResults,
                            DebugFlags.traceInfo, "" + offerBean.getIge_leadvideo_flag(), trackingKey, (DebugFlags.jsPreload ? "1" : "0"),
                            "" + offerBean.getIge_leadvideo_flag(), leadVideoReady ? "0" : "-1", sdkStatus, preloadCostStatus, encodedExtra);
                    SenSdkCore.getInstance().reportError(placementId, er, true, showType, videoType);
                }
            }, 1000);
        } else {
            ErrorData er = new ErrorData(campaignId, placementId,
                    timestamp, "3", "3", extraObj.toString(), "" + SenSdkCore.getInstance().getSdkState(),
                    sessionId, offerId, oldSessionId, preloadTimeMs, broadcastTimeMs, videoType, 1, PingUtil.isNetSuccess(),
                    PingUtil.getPingAddress(), loadDuration,
                    PrefsUtil.getString(WebviewActivity.this, "android_debug_", ""), pingResults,
                    DebugFlags.traceInfo, "" + offerBean.getIge_leadvideo_flag(), trackingKey, (DebugFlags.jsPreload ? "1" : "0"), "" + offerBean.getIge_leadvideo_flag(), leadVideoReady ? "0" : "-1", sdkStatus, preloadCostStatus, encodedExtra);
            SenSdkCore.getInstance().reportError(placementId, er, true, showType, videoType);
        }
    }

    /**
     * Reports a timeout interrupt "1" once, using the page's extra stored by onJsTrailEnd.
     */
    public void notifyInterruptByTimeout() {
        if (errorReported) return;
        errorReported = true;
        long loadingDuration = System.currentTimeMillis() - preloadStartTime;
        long timestamp = System.currentTimeMillis();
        SenLogger.d("interrupt", " notifyInterruptByTimeout" + " " + " preload_time " + " " + loadingDuration);
        EventTracker.getInstance(this).trackInterrupt(placementId,
                AdHelper.getTrackingKey(this, showType, placementId),
                offerId, "3", sessionId, "1", loadingDuration, timestamp, videoType, EnvironmentInfo.getNetworkState(this));

        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : PingUtil.pingResults.entrySet()) {
            sb.append(entry.getValue());
            sb.append(",");
        }
        JSONObject extraObj = encodeExtra(extraParams);

        String pingResults = sb.toString();
        ErrorData er = new ErrorData(campaignId, placementId,
                timestamp, "3", "1", extraObj.toString(), "" + SenSdkCore.getInstance().getSdkState(),
                sessionId, offerId, oldSessionId, loadingDuration, 0L, videoType,
                1, PingUtil.isNetSuccess(), PingUtil.getPingAddress(), loadDuration,
                PrefsUtil.getString(WebviewActivity.this, "android_debug_", ""),
                pingResults, DebugFlags.traceInfo,
                "" + offerBean.getIge_leadvideo_flag(), trackingKey, (DebugFlags.jsPreload ? "1" : "0"),
                "" + offerBean.getIge_leadvideo_flag(), leadVideoReady ? "0" : "-1", sdkStatus, preloadCostStatus, encodedExtra);
        SenSdkCore.getInstance().reportError(placementId, er, true, showType, videoType);
    }

    /**
     * Copies each top-level key of a JSON object string with its value URL-encoded: {"msg":"a b"}
     * gives {"msg":"a+b"}. Empty input, or a string that is not a JSON object, gives {}.
     */
    private JSONObject encodeExtra(String extra) {
        JSONObject extraObj = new JSONObject();
        if (!TextUtils.isEmpty(extra)) {
            JSONObject sourceObj = null;
            try {
                sourceObj = new JSONObject(extra);
                Iterator<String> keys = sourceObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = sourceObj.getString(key);
                    try {
                        extraObj.put(key, URLEncoder.encode(value, "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return extraObj;
    }

    /**
     * Safe to call when no timer was created; the field is not cleared.
     */
    public void cancelNoAdTimer() {
        if (noAdTimer != null) {
            noAdTimer.cancel();
        }
    }

    /**
     * Acts only while the mask is visible: it cancels the no-ad timer, runs the loading transition
     * and hides the mask.
     */
    public void hideLoadingMask() {
        if (maskView != null && maskView.getVisibility() == View.VISIBLE) {
            if (noAdTimer != null) {
                noAdTimer.cancel();
            }
            runOnUiThread(new Runnable() {
                public void run() {
                    showLoadingAnim();
                    if (maskView != null) {
                        maskView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Mutes the page voice. If the lead video layer is still visible, it also cancels the no-ad
     * timer, runs the transition into the page and reports the guide "end" event.
     */
    public void onLeadVideoEnd() {
        muteVideo();
        if (videoLayout != null && videoLayout.getVisibility() == View.VISIBLE) {
            if (noAdTimer != null) {
                noAdTimer.cancel();
            }
            String trackingKey = AdHelper.getTrackingKey(WebviewActivity.this, showType, placementId);
            showWebViewAnim();
            SenSdkCore.getInstance().reportGuideEvent(WebviewActivity.this, offerBean, placementId, trackingKey, "igeguide", 12, "end", "", leadVideoReady);
        }
    }

    /**
     * An ige_switch_scene of "1" slides the page in; any other value reveals it in a circle.
     */
    private void showWebViewAnim() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (videoLayout != null && webView != null) {
                    if ("1".equals(offerBean.getIge_switch_scene())) {
                        slideInView(webView);
                    } else {
                        revealView(webView);
                    }
                }
            }
        });
    }

    /**
     * Circular reveal from the screen centre, with a radius of half the larger side (1170 for
     * 1080x2340), over animDuration. At the end the lead video stops, the page plays, the overlays
     * show and the video layer goes away. Returns early if the view is not attached; below
     * Lollipop it is only made visible.
     */
    private void revealView(View view) {
        if (view == null) {
            return;
        }
        if (!ViewCompat.isAttachedToWindow(view)) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        int endHeight = dm.heightPixels;
        int endWidth = dm.widthPixels;
        int finalRadius = Math.max(endHeight, endWidth) / 2;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Animator anim = ViewAnimationUtils.createCircularReveal(view,
                    endWidth / 2, endHeight / 2, 0, finalRadius);
            anim.setDuration(animDuration);
            anim.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopVideo();
                            playVideoAd();
                            showEndcardBackground();
                            try {
                                if (videoLayout != null) {
                                    videoLayout.setVisibility(View.GONE);
                                }
                            } catch (NullPointerException e) {
                            }
                        }
                    });
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            anim.setInterpolator(new AnticipateInterpolator(0.5f));
            Log.i("ListenersWrapper", "动画开始");
            anim.start();
        }
    }

    /**
     * Slides the view in from the right edge over animDuration and keeps the end position. It
     * finishes with the same steps as revealView.
     */
    public void slideInView(View view) {
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        int endHeight = dm.heightPixels;
        int endWidth = dm.widthPixels;
        view.setVisibility(View.VISIBLE);
        TranslateAnimation slideAnim = new TranslateAnimation(endWidth, 0, 0, 0);
        slideAnim.setDuration(animDuration);
        slideAnim.setFillEnabled(true);
        slideAnim.setFillAfter(true);
        slideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopVideo();
                        playVideoAd();
                        showEndcardBackground();
                        try {
                            if (videoLayout != null) {
                                videoLayout.setVisibility(View.GONE);
                            }
                        } catch (NullPointerException e) {
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.setAnimation(slideAnim);
        view.startAnimation(slideAnim);
    }

    /**
     * Shows the page, banner, privacy view and close countdown, and repeats the last two 1500 ms
     * later unless finishing.
     */
    public void showEndcardBackground() {
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
        if (igeCountDownView != null) {
            igeCountDownView.setVisibility(View.VISIBLE);
        }
        if (adProtoView != null) {
            adProtoView.setVisibility(View.VISIBLE);
        }
        if (countDownView != null) {
            countDownView.setVisibility(View.VISIBLE);
            countDownView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (adProtoView != null && countDownView != null && !isFinishing()) {
                        adProtoView.setVisibility(View.VISIBLE);
                        countDownView.setVisibility(View.VISIBLE);
                    }
                }
            }, 1500);
        }
    }

    /**
     * Fills the bar, then plays a circle zoom for transType 0 or a rectangle transition otherwise,
     * both in transBgColor.
     */
    private void showLoadingAnim() {
        if (transType == 0) {
            if (loadingBar != null) {
                loadingBar.setProgress(100);
            }
            new CircleZoomAnimHelper.Builder(this).setInterpolator(new AccelerateInterpolator()).setDimAlpha(255).
                    setDimColor(transBgColor).setDuration(AdHelper.getAnimDuration(this)).setZoom(false).create();
        } else {
            if (loadingBar != null) {
                loadingBar.setProgress(100);
            }
            new RectAnimHelper.Builder(this)
                    .setInterpolator(new AccelerateInterpolator())
                    .setOrientation(orientation)
                    .setDimAlpha(255)
                    .setDimColor(transBgColor)
                    .setDuration(AdHelper.getAnimDuration(this))
                    .setZoom(false)
                    .create();
        }
    }

    /**
     * Prefers a valid cached file in "local_cover" named from the URL, and records its use time in
     * the cache table off the UI thread. Otherwise it loads the URL. An empty URL loads nothing.
     */
    protected void loadImage(final String url, final ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final String localImgPath = StorageUtils.getStoragePath(context, "local_cover") + File.separator + CoverPreloadTask.extractFileName(url);
        if (ImageUtils.isValidImage(localImgPath)) {
            ImageUtils.loadImage(context, "file://" + localImgPath, imageView);
            final CacheStatus cacheStatus = new CacheStatus();
            cacheStatus.setPath(localImgPath);
            cacheStatus.setTime("" + System.currentTimeMillis());
            AsyncRunner.execute(new Runnable() {
                @Override
                public void run() {
                    DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(cacheStatus, 2);
                }
            });
        } else {
            ImageUtils.loadImage(context, url, imageView);
        }
    }

    /**
     * Converts the GSM signal to dBm and stores it under "ss" before calling SignalReporter. Every
     * exception is swallowed.
     */
    private class SignalStrengthListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthChanged(int asu) {
            try {
                super.onSignalStrengthChanged(asu);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            try {
                super.onSignalStrengthsChanged(signalStrength);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    signalStrength.getLevel();
                }
                signalStrength.getCdmaDbm();
                signalStrength.getEvdoDbm();
                int gsmAsu = signalStrength.getGsmSignalStrength(); // asu
                // 99 is the platform's unknown value; a getGsmSignalBar method is then tried by
                // reflection.
                if (gsmAsu == 99) {
                    Class<?> signalStrengthClass = signalStrength.getClass();
                    try {
                        Method method = signalStrengthClass
                                .getMethod("getGsmSignalBar");
                        method.setAccessible(true);
                        gsmAsu = (Integer) method.invoke(signalStrength);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // ASU to dBm is 2*asu - 113, so an ASU of 20 gives -73.
                int gsmDbm = (gsmAsu * 2) - 113;

                PrefsUtil.putInt(WebviewActivity.this, "ss", gsmDbm);

                SignalReporter.report(WebviewActivity.this);
            } catch (Exception e) {
            }
        }
    }
}
