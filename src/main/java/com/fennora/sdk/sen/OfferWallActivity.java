/*
 * Hosts an offer wall: one activity reads a placement and its styling from SenSdkCore, then shows
 * the placement's offers either as a vertical list or as a grid of 3 or 5 columns, and for wall
 * type "5" adds a horizontal video pager as the list header. onCreate wires the views, adapters
 * and click handlers. onResume refreshes the lists from the shared offer manager, and 500 ms later
 * handlers credit the last clicked offer's currency and play a coin effect, either as a local HTML
 * page or as a native animation, then resume the header video. Clicks, scrolls and stay time are
 * kept in fields shared with ScrollListener and are reported when the close button finishes the
 * activity.
 */
package com.fennora.sdk.sen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.fennora.sdk.DeviceParams;
import com.fennora.sdk.R;
import com.fennora.sdk.cover.CoverPreloadTask;
import com.fennora.sdk.events.EventAnalyzeData;
import com.fennora.sdk.model.Placement;
import com.fennora.sdk.model.ValueHolder;
import com.fennora.sdk.offer.EndCardStyle;
import com.fennora.sdk.offer.Offer;
import com.fennora.sdk.offer.OfferSmash;
import com.fennora.sdk.sen.videob.config.PlayerEnvironment;
import com.fennora.sdk.sen.videob.config.PlayerSettings;
import com.fennora.sdk.sen.videob.event.OnPlayerEventListener;
import com.fennora.sdk.sen.videob.listener.OnPlayStateListener;
import com.fennora.sdk.sen.videob.module.callback.PlayerCallback;
import com.fennora.sdk.sen.videob.player.VideoPlayer;
import com.fennora.sdk.sen.videob.source.VideoSource;
import com.fennora.sdk.sen.videob.store.PlaybackStore;
import com.fennora.sdk.sen.view.PagerRecyclerView;
import com.fennora.sdk.sen.view.RunTextView;
import com.fennora.sdk.utils.DensityUtil;
import com.fennora.sdk.utils.EventTracker;
import com.fennora.sdk.utils.ImageUtils;
import com.fennora.sdk.utils.LoadMoreHelper;
import com.fennora.sdk.utils.PingUtil;
import com.fennora.sdk.utils.SenLogger;
import com.fennora.sdk.utils.StringUtils;
import com.fennora.websdk.PrefsUtil;
import com.fennora.websdk.SdkConstants;
import com.fennora.websdk.activity.BaseActivity;
import com.fennora.websdk.activity.WebviewActivity;
import com.fennora.websdk.cache.StorageUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class OfferWallActivity extends BaseActivity {
    private final String TAG = "OfferWallActivity";
    /**
     * Looked up from the intent's placementId. When no valid placement matches it stays null and
     * the field defaults below remain in effect.
     */
    private Placement placement;
    private String uuid;
    String placementId = "";
    /**
     * Selects layout and features: "1", "2" and "5" give a vertical list, "5" also adds the video
     * header, and "3" and "4" give a grid. The default "1" applies when no placement is found.
     */
    private String wallType = "1";
    /**
     * 1 when wallType is "1" or "3", otherwise 0. It picks the divider and grid spacing, and the
     * start-point offsets of the coin path in pushCoinRewardData.
     */
    private int styleMode = 1;
    /**
     * 关闭按钮 倒计时
     */
    private int closeDelaySeconds = 3;
    /**
     * Styling and coin settings for this placement from getWallStyle. Most view setup below
     * checks it for null before use.
     */
    private EndCardStyle placementConfig = null;
    private RecyclerView recyclerView;
    private BaseOfferAdapter listAdapter;
    private TextView titleView;
    private TextView tipsView;
    private ImageView closeButton;
    private ImageView tipBgView;
    /**
     * 最底部背景
     */
    private ImageView rootContainer;
    /**
     * Screen position of the tapped item's icon, saved on every click. pushCoinRewardData turns it
     * into the start point of the coin path.
     */
    int touchX, touchY;
    /**
     * Loaded from R.anim.sen_scale and played on the balance text when the count-up starts.
     * playCoinAnimation declares a local of the same name, which is why it reaches this one
     * through OfferWallActivity.this.
     */
    Animation scaleAnimation;
    private LinearLayout leftUpLayout;
    private RunTextView leftUpText;
    private ImageView coinIconView;
    private DisplayImageOptions displayOptions;
    private LoadMoreHelper scrollWatcher;
    /**
     * Counts first-screen clicks since the last time scrolling went idle. ScrollListener reports
     * and clears it at each idle, while clickFirstNum keeps the running total for the close event.
     */
    int firstClickCount = 0;
    //可见item的个数
    private int visibleChildCount = 0;
    //最后一个可见item的position
    private int lastVisiblePosition = 0;
    //第一个可见item的position
    private int firstVisiblePosition = 0;

    //上下滑动次数
    int slideCount = 0;
    //向上滚动的次数
    int upSlideCount = 0;
    //向下滚动的次数
    int downSlideCount = 0;
    //加载更多次数
    private int moreSlideCount = 0;

    /**
     * Counts every list click while the wall is open; header video clicks do not add to it. It is
     * saved across recreation with firstClickCount and uuid.
     */
    private int clickTotalNum = 0;
    //首屏点击次数
    private int clickFirstNum = 0;
    //查看的广告数量
    private int viewedNum = 0;

    //停留时间
    private long stayTime = 0;

    /**
     * Per-gesture direction flags. ScrollListener clears each one at the first upward or downward
     * movement and sets both again when scrolling goes idle, so each direction is counted once per
     * gesture.
     */
    boolean canCountUp = true;
    boolean canCountDown = true;

    // 视频相关
    VideoOfferAdapter videoAdapter;
    //自定义pagerRecyclerView
    PagerRecyclerView pagerView;
    /**
     * Height of the video pager, refreshed after every scroll. When scrollOffset passes this value
     * the header video is paused.
     */
    int listHeight;
    /**
     * True while the header video is paused because the list scrolled past it. It makes
     * ScrollListener pause or resume only once per crossing.
     */
    boolean videoScrolledAway = false;
    String coinPageUrl;
    WebSettings webSettings;

    private long startTime;
    ImageLoader imageLoader;
    /**
     * Where the preloaded cover file is expected under "local_cover"; it stays empty when there is
     * no cover URL. It is used for the top-left icon, and passed to the coin page only if the file
     * exists.
     */
    String coinIconPath = "";
    /**
     * The last clicked offer. coinHandler and videoHandler credit its currency amount and do
     * nothing while it is null.
     */
    Offer currentAd;
    private OfferSmash currentOffer;
    /**
     * On the video wall, refreshOfferLists moves offers of type 3 with priority 1 here instead of
     * into the list.
     */
    private ArrayList<OfferSmash> videoCoinOffers = new ArrayList<>();

    /**
     * Set by any item click. scrollToCurrentVideo replays the header video only while it is set,
     * and then clears it.
     */
    private boolean pendingVideoResume;
    private boolean landscape;
    private ArrayList<OfferSmash> offerList = new ArrayList<>();
    private View addHeadView;

    /**
     * 横向列表
     */
    ArrayList<OfferSmash> igeVideoOffers = new ArrayList<>();
    private WebView coinWebView;

    /**
     * Net sum of every vertical dy that ScrollListener has seen, so it tells how far the list has
     * moved from its start.
     */
    int scrollOffset = 0;
    private int layoutAdType = 0;
    private int adType;

    /**
     * Click handlers return early once this no longer holds the activity, and otherwise pass its
     * target to OfferSmash.show.
     */
    private WeakReference<OfferWallActivity> activityRef;

    private PlayerCallback playerCallback = new PlayerCallback() {};


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // These extras match the ones put by openOfferWall.
        placementId = intent.getStringExtra("placementId");
        uuid = intent.getStringExtra("uuid");
        // When this returns null, wallType stays "1", closeDelaySeconds stays 3, and both ad types
        // stay 0.
        placement = SenSdkCore.getInstance().findValidPlacement(placementId);
        if (placement != null) {
            wallType = placement.getWallType();
            adType = placement.getAdType();
            closeDelaySeconds = placement.getCloseDelay();
            layoutAdType = placement.getAdType();
            // Example: wallType "5" opens in the portrait subclass but gets styleMode 0 here,
            // because only "1" and "3" map to 1.
            styleMode = (TextUtils.equals(wallType, "3") || TextUtils.equals(wallType, "1")) ? 1 : 0;
        }
        setContentView(R.layout.sansdk_layout_offerwall);
        startTime = System.currentTimeMillis();

        // Only the video wall initialises the player framework. Failures are ignored, and the
        // video code later catches its own exceptions.
        if (TextUtils.equals(wallType, "5")) {
            try {
                // 初始化框架
                PlayerEnvironment.init(this.getApplicationContext());
                PlayerSettings.setEnabled(true);
                // 初始化框架功能配置
                PlaybackStore.init(new PlaybackStore.Options.Builder().setCapacity(100).build());
            } catch (Exception e) {
            }
        }

        // Runs on every creation, including recreation after a configuration change. onAdWallOpen
        // at the end of onCreate runs only on the first creation.
        AdHelper.reportShow(this, 1, placementId, uuid);

        placementConfig = SenSdkCore.getInstance().getWallStyle(placementId);


        if (placementConfig != null) {
            if (placementConfig.getImageUrl() != null && !TextUtils.isEmpty(placementConfig.getImageUrl())) {
                // The cover download runs in the background. coinIconPath points to where the file
                // will be stored, so it may not exist yet when the icon is bound below.
                coverLoader = new CoverPreloadTask(this, placementConfig.getImageUrl());
                coverLoader.execute();

                String coverName = CoverPreloadTask.extractFileName(placementConfig.getImageUrl());
                coinIconPath = StorageUtils.getStoragePath(this, "local_cover") + File.separator + coverName;

            }

        }

        activityRef = new WeakReference<OfferWallActivity>(this);
        rootContainer = findViewById(R.id.root_container);
        closeButton = findViewById(R.id.iv_close);
        tipBgView = findViewById(R.id.iv_tipbg);
        titleView = findViewById(R.id.tv_title);
        tipsView = findViewById(R.id.tv_tips);
        recyclerView = findViewById(R.id.recyclerView);


        closeButton.setVisibility(View.INVISIBLE);
        showCloseButton();

        coinWebView = findViewById(R.id.addCoinWebView);
        leftUpLayout = findViewById(R.id.left_upLinearLayout);
        leftUpText = findViewById(R.id.left_up_icon);
        // Color.parseColor throws on a string it cannot parse, so the description color must be a
        // valid color string. White is used when there is no config.
        leftUpText.setTextColor(Color.parseColor(placementConfig != null ? placementConfig.getDescTextColor() : "#FFFFFF"));
        // Ad type 2 drops to 0 below API 21. coinHandler and videoHandler apply the same rule to
        // the placement's ad type before choosing a coin effect.
        layoutAdType = (Build.VERSION.SDK_INT < 21) && (layoutAdType == 2) ? 0 : layoutAdType;
        // Only type 2 shows the top-left balance counter. Without the counter, the title gets 16
        // dp of top padding instead.
        if (layoutAdType == 2) {
            leftUpLayout.setVisibility(View.VISIBLE);
            titleView.setPadding(0, 0, 0, 0);
        } else {
            leftUpLayout.setVisibility(View.GONE);
            titleView.setPadding(0, (int) AdHelper.dp2px(16f), 0, 0);
        }

        // The balance is kept as a string under "CurrencyAmount". The coin handlers add to it and
        // the counter animates up to it.
        String currAmount = PrefsUtil.getString2(this, "CurrencyAmount", "0");
        leftUpText.setText(currAmount);
        scaleAnimation = AnimationUtils.loadAnimation(OfferWallActivity.this, R.anim.sen_scale);
        coinIconView = findViewById(R.id.left_up_image);

        // Caches images in memory and on disk, uses RGB_565 (half the bytes per pixel of
        // ARGB_8888), and shows a loading placeholder while fetching.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.mipmap.san_wall_loading)
                .build();

        // The default configuration is applied only if the shared loader has not already been
        // initialised elsewhere.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
        imageLoader = ImageLoader.getInstance();
        if (imageLoader == null || !imageLoader.isInited()) {
            initImageLoader(this);
        } else {

            SenLogger.d(TAG, "coinIcon_path: " + coinIconPath);
            // A valid cached cover is shown from disk. Otherwise the remote image URL is loaded,
            // which is also what happens on first launch while the preload is still running.
            if (ImageUtils.isValidImage(coinIconPath)) {
                imageLoader.displayImage("file://" + coinIconPath, coinIconView, displayOptions);
            } else {
                imageLoader.displayImage(placementConfig != null ? placementConfig.getImageUrl() : "http://cdn.example/scene/diamond_001.png", coinIconView, displayOptions);
            }
        }
        if (placement != null && placementConfig == null) {
            checkPlacementId(placementId);
        }
        // List layouts get one vertical divider, whose drawable is chosen by styleMode.
        if (TextUtils.equals(wallType, "1") || TextUtils.equals(wallType, "2") || TextUtils.equals(wallType, "5")) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            DividerItemDecoration divider = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
            if (styleMode == 0) {
                divider.setDrawable(ContextCompat.getDrawable((OfferWallActivity.this), R.drawable.san_offerwall_divider_6dp));
            } else {
                divider.setDrawable(ContextCompat.getDrawable((OfferWallActivity.this), R.drawable.san_offerwall_divider_10dp));
            }
            recyclerView.addItemDecoration(divider);
        } else if (TextUtils.equals(wallType, "3") || TextUtils.equals(wallType, "4")) {
            // "3" gets 3 columns and "4" gets 5. Every cell is inset on each side by 7 dp
            // (styleMode 0) or 4 dp, so neighbouring cells end up 14 dp or 8 dp apart.
            int columns = TextUtils.equals(wallType, "3") ? 3 : 5;
            recyclerView.setLayoutManager(new GridLayoutManager(this, columns));
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    if (styleMode == 0) {
                        outRect.left = DensityUtil.dpToPx(7);
                        outRect.right = DensityUtil.dpToPx(7);
                        outRect.top = DensityUtil.dpToPx(7);
                        outRect.bottom = DensityUtil.dpToPx(7);
                    } else {
                        outRect.left = DensityUtil.dpToPx(4);
                        outRect.right = DensityUtil.dpToPx(4);
                        outRect.top = DensityUtil.dpToPx(4);
                        outRect.bottom = DensityUtil.dpToPx(4);
                    }
                }
            });
        }
        bindPlacementInfo();
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the placement's offers from the shared manager stops this placement
                // from being shown again. The listener is told the wall is unavailable before it
                // is told the wall closed.
                SenSdkCore.getInstance().offerManager.placementOffers.remove(placementId);

                SenSdkCore.getInstance().getListener().onAdWallAvailabilityChanged(placementId, false, StringUtils.toError(" The Placement Has the show once ."));
                SenSdkCore.getInstance().getListener().onAdWallClosed(placementId);
                // Analytics failures are only printed, so closing always continues.
                try {
                    EventTracker.getInstance(context).reportPidStayTime(placementId, System.currentTimeMillis() - startTime);
                    EventTracker.getInstance(context).reportAppwallViewedNum(listAdapter.getOfferIdCount());
                    EventTracker.getInstance(context).reportAppwallClick(placementId, clickTotalNum);

                    // A close with neither a click nor a slide is reported as a bare quit through
                    // both trackers.
                    if (clickTotalNum <= 0 && slideCount <= 0) {
                        EventTracker.getInstance(context).reportAppwallClosedNo(placementId);

                        SenSdkCore.getInstance().trackEvent(placementId, uuid, "quitonly", 8, null, null, -1);
                    }
                    if (slideCount > 0) {
                        EventTracker.getInstance(context).reportAppwallSlide(placementId, slideCount);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The same counters go into one "appwallevent" record. Stay time runs from
                // startTime in onCreate, so opening at 10 000 ms and closing at 25 000 ms gives 15
                // 000.
                viewedNum = listAdapter.getOfferIdCount();
                stayTime = System.currentTimeMillis() - startTime;
                JSONObject device_params = DeviceParams.getInstance().getParams();
                try {
                    device_params.put("uuid", uuid);
                    device_params.put("slidecount", slideCount);
                    device_params.put("upslidecount", upSlideCount);
                    device_params.put("downslidecount", downSlideCount);
                    device_params.put("moreslidecount", moreSlideCount);
                    device_params.put("clicknum", clickTotalNum);
                    device_params.put("clickfirstnum", clickFirstNum);
                    device_params.put("viewednum", viewedNum);
                    device_params.put("pid_stay_time", stayTime);
                    device_params.put("placement_id", placementId);
                    SenLogger.e(TAG, " appwallevent " + device_params.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SenSdkCore.getInstance().saveEventAnalyze(placementId, new EventAnalyzeData("appwallevent", 10, device_params));

                finish();
            }
        });

        // setupAdapter depends on recyclerView, wallType and placementConfig, which are all set
        // above.
        setupAdapter();

        // On recreation, the click totals and uuid come back from onSaveInstanceState and
        // onAdWallOpen is not repeated. Counters that are not saved, such as slideCount, start
        // again from 0.
        if (savedInstanceState != null) {
            clickTotalNum = savedInstanceState.getInt("clickTotalNum", 0);
            firstClickCount = savedInstanceState.getInt("firstClickTotalNum", 0);
            uuid = savedInstanceState.getString("uuid");
        } else {
            SenSdkCore.getInstance().onAdWallOpen(placementId, styleMode, uuid, wallType, adType);
        }

    }

    CoverPreloadTask coverLoader;

    /**
     * Shows the close button after closeDelaySeconds seconds, so 3 gives a 3000 ms Timer delay and
     * 0 shows it at once. The Timer task runs off the UI thread, so the visibility change goes
     * through runOnUiThread, and the Timer is cancelled after its single run.
     */
    private void showCloseButton() {
        if (closeDelaySeconds != 0 && closeButton != null) {
            Timer timer = new Timer();
            TimerTask timeTask = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeButton.setVisibility(View.VISIBLE);
                        }
                    });
                    timer.cancel();
                }
            };
            timer.schedule(timeTask, closeDelaySeconds * 1000);
        } else {
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Pairs with the restore branch in onCreate; only these three values survive recreation.
        super.onSaveInstanceState(outState);
        //当屏幕转屏以后，需要保存一些数据
        outState.putInt("clickTotalNum", clickTotalNum);
        outState.putInt("firstClickTotalNum", firstClickCount);
        outState.putString("uuid", uuid);
    }

    /**
     * Builds the list adapter for the wall type. For "5" it also builds the header: a
     * PagerRecyclerView whose page changes move the single shared VideoPlayer into the selected
     * page's container. It then installs scroll tracking and the two click handlers; the list
     * handler counts clicks and the header handler does not.
     */
    private void setupAdapter() {
        if (TextUtils.equals(wallType, "1") || TextUtils.equals(wallType, "2") || TextUtils.equals(wallType, "5")) {
            // Replaced just below when wallType is "5".
            listAdapter = new OfferwallAdapterType0(this, placementConfig, placement);
            if (TextUtils.equals(wallType, "5")) {
                listAdapter = new OfferwallAdapterType2(this, placementConfig, placement);

                // The header is only inflated here. refreshOfferLists attaches it to the list once
                // at least one video is available.
                addHeadView = LayoutInflater.from(this).inflate(R.layout.item_offerwall_addheadview, null);
                pagerView = addHeadView.findViewById(R.id.pagerecyclerView);
                pagerView.setNestedScrollingEnabled(false);
                pagerView.setFocusableInTouchMode(false);
                pagerView.requestFocus();

                recyclerView.requestFocus();

                videoAdapter = new VideoOfferAdapter(OfferWallActivity.this, pagerView, placementConfig);

                pagerView.setPager(true);
                pagerView.setAdapter(videoAdapter);
                // Pages map to offers by page modulo the video count, so with 3 videos page 1000
                // shows offer 1000 % 3 = 1.
                startPosition = 1000;
                // Posted so that the page is selected after the pager has been attached and laid
                // out.
                pagerView.post(new Runnable() {
                    @Override
                    public void run() {
                        pagerView.setCurrentItem(startPosition);
                    }
                });


                pagerView.addOnPageChangeListener(new PagerRecyclerView.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {

                        // Only a page that already has a laid-out view gets the player. The player
                        // is set up and attached to that holder's container, then plays the cached
                        // file when available, or otherwise the remote URL. An empty URL plays
                        // nothing, and exceptions are swallowed.
                        try {
                            View view = pagerView.getLayoutManager().findViewByPosition(position);
                            if (view != null) {

                                if (igeVideoOffers.size() > 0) {
                                    VideoOfferAdapter.VideoViewHolder holder = (VideoOfferAdapter.VideoViewHolder) pagerView.getChildViewHolder(view);

                                    OfferSmash offerSmash = videoAdapter.getOfferAt(position % igeVideoOffers.size());
                                    VideoPlayer.getInstance().setup(OfferWallActivity.this, 2);
                                    VideoPlayer.getInstance().attachContainer(holder.videoContainer);
                                    Offer offer = offerSmash.getOfferInfo();
                                    if (!TextUtils.isEmpty(offer.getIgeOfflineUrl()) && offerSmash.isCacheAvailable()) {

                                        String localUrl = offerSmash.getCacheResource().getCachePath();
                                        String videoUrl = "file:///" + localUrl;
                                        VideoPlayer.getInstance().play(new VideoSource(videoUrl));

                                    } else {
                                        if (!TextUtils.isEmpty(offer.getIgeOfflineUrl())) {
                                            VideoPlayer.getInstance().play(new VideoSource(offer.getIgeOfflineUrl()));
                                        }
                                    }

                                }
                            }
                        } catch (Exception e) {
                        }

                    }

                    @Override
                    public void onPageScrolled(int currentPage, float positionOffset, int scrollState) {

                    }

                    @Override
                    public void onPositionChanged(int currVideoPosition) {

                    }
                });


                videoAdapter.setClickListener(new BaseOfferAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(View v, final int position, final OfferSmash offerSmash, String area, ImageView iconView, boolean loaded) {

                        // Ignored once the activity has been collected.
                        if (activityRef == null || activityRef.get() == null) {
                            return;
                        }
                        final String url = placementConfig != null ? placementConfig.getImageUrl() : "";
                        // The icon position feeds the coin path, while the item's centre is what
                        // OfferSmash.show receives.
                        final int[] iconLocation = new int[2];
                        iconView.getLocationOnScreen(iconLocation);
                        touchX = iconLocation[0];
                        touchY = iconLocation[1];
                        SenLogger.d(TAG, " onItemClick  x1: " + touchX + " y1: " + touchY);
                        final int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        final int width = v.getWidth();
                        final int height = v.getHeight();
                        currentOffer = offerSmash;
                        currentAd = offerSmash.getOfferInfo();
                        // Event type 2 is for a regular offer. Type 9 is for an ad offer, which
                        // goes through handleAdClick with a new random UUID.
                        int eventType = 2;
                        if (loaded) {
                            String campaignId = currentAd.getCampaignid();
                            String offerId = currentAd.getOfferid();
                            String clickUrl = currentAd.getAdClickUrl();
                            String appstoreUrl = currentAd.getAppstore_url();
                            String jumpUrl = WebviewActivity.finalJumpUrls.get(offerId);
                            String sessionId = UUID.randomUUID().toString();
                            String reqId = currentAd.getReq_id();
                            SenSdkCore.getInstance().handleAdClick("", placementId, campaignId, offerId, clickUrl,
                                    appstoreUrl, 1, "4", jumpUrl, "3", true, 1, sessionId, reqId,
                                    false, "", null);
                            eventType = 9;
                        } else {
                            offerSmash.show((Activity) activityRef.get()
                                    , placementId, true, url,
                                    location[0] + width / 2,
                                    location[1] + height / 2,
                                    styleMode, 1);

                        }
                        // Header clicks also mark the video to be replayed when the user comes
                        // back to the wall.
                        pendingVideoResume = true;
                        JSONObject device_params = DeviceParams.getInstance().getParams();
                        try {
                            device_params.put("uuid", uuid);
                            device_params.put("offer_id", offerSmash.getOfferInfo().getOfferid() + "");
                            device_params.put("campaign_id", offerSmash.getOfferInfo().getCampaignid() + "");
                            device_params.put("placement_id", placementId + "");
                            // item_num is 1-based within the video list: with 4 videos, page 1002
                            // gives 1002 % 4 + 1 = 3. With no videos the raw page is sent.
                            // position 1 tags a header click and 2 a list click.
                            device_params.put("item_num", igeVideoOffers.size() > 0 ? (position % igeVideoOffers.size() + 1) : position);
                            device_params.put("position", 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        SenSdkCore.getInstance().saveEventAnalyze(placementId, new EventAnalyzeData("appwallclick", eventType, device_params));
                    }
                });


                VideoPlayer.getInstance().setOnPlayStateListener(new OnPlayStateListener() {});

                VideoPlayer.getInstance().setOnPlayerEventListener(new OnPlayerEventListener() {
                    @Override
                    public void onPlayerEvent(int eventType, Bundle param) {
                        // A completed clip restarts from 0. The render start is only logged.
                        if (eventType == VideoPlayer.EVENT_PLAY_COMPLETE) {
                            SenLogger.e(TAG, "eventCode " + eventType);
                            VideoPlayer.getInstance().restartFrom(0);
                        }

                        if (eventType == VideoPlayer.EVENT_RENDER_START) {
                            SenLogger.e(TAG, " start  eventCode " + eventType);
                        }
                    }
                });

            }


        } else if (TextUtils.equals(wallType, "3") || TextUtils.equals(wallType, "4")) {
            listAdapter = new OfferwallAdapterType1(this, placementConfig, placement);
        }

        recyclerView.setAdapter(listAdapter);
        //记录可见的item个数
        recordVisibleRange(recyclerView);
        recyclerView.addOnScrollListener(new ScrollListener(this));
        // Each onLoadMore callback only adds to moreslidecount; nothing is fetched here.
        scrollWatcher = new LoadMoreHelper(recyclerView);
        scrollWatcher.setListener(new LoadMoreHelper.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                moreSlideCount++;

            }

        });

        listAdapter.setClickListener(new BaseOfferAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, final int position, final OfferSmash offerSmash, String area, ImageView iconView, boolean loaded) {
                SenLogger.e(SdkConstants.prefsName, " click  ige  time   = " + System.currentTimeMillis());
                if (activityRef == null || activityRef.get() == null) {
                    return;
                }
                final String url = placementConfig != null ? placementConfig.getImageUrl() : "";
                int[] iconLocation = new int[2];
                iconView.getLocationOnScreen(iconLocation);
                touchX = iconLocation[0];
                touchY = iconLocation[1];
                SenLogger.d(TAG, " onItemClick  x1: " + touchX + " y1: " + touchY);
                final int[] location = new int[2];
                v.getLocationOnScreen(location);
                final int width = v.getWidth();
                final int height = v.getHeight();
                // Every list click adds to clicknum, and the click data is taken before the offer
                // is shown.
                clickTotalNum = clickTotalNum + 1;
                // A click counts as first-screen when its position is within the first laid-out
                // screen. If rows 0-4 were visible, lastVisiblePosition is 4, so a click at 3
                // counts and one at 6 does not. A value of 0 disables the check.
                if (lastVisiblePosition > 0 && position <= lastVisiblePosition) {
                    firstClickCount = firstClickCount + 1;
                    clickFirstNum = clickFirstNum + 1;
                }
                currentOffer = offerSmash;
                currentAd = offerSmash.getOfferInfo();

                // Set before the offer is shown, so that scrollToCurrentVideo replays the header
                // video on return.
                pendingVideoResume = true;
                int eventType = 2;
                if (loaded) {
                    eventType = 9;
                    String campaignId = currentAd.getCampaignid();
                    String offerId = currentAd.getOfferid();
                    String clickUrl = currentAd.getAdClickUrl();
                    String appstoreUrl = currentAd.getAppstore_url();
                    String jumpUrl = WebviewActivity.finalJumpUrls.get(offerId);
                    String sessionId = UUID.randomUUID().toString();
                    String reqId = currentAd.getReq_id();
                    SenSdkCore.getInstance().handleAdClick("", placementId, campaignId, offerId, clickUrl, appstoreUrl,
                            1, "4", jumpUrl, "3", true, 1, sessionId, reqId, false, "", null);
                } else {
                    offerSmash.show(activityRef.get()
                            , placementId, true, url,
                            location[0] + width / 2,
                            location[1] + height / 2,
                            styleMode, 1);

                }

                // area comes from the adapter and is passed unchanged to the click-area report.
                EventTracker.getInstance(activityRef.get()).reportAppwallClickArea(area, offerSmash.getOfferInfo().getOfferid());

                JSONObject device_params = DeviceParams.getInstance().getParams();
                try {
                    device_params.put("uuid", uuid);
                    device_params.put("offer_id", offerSmash.getOfferInfo().getOfferid() + "");
                    device_params.put("campaign_id", offerSmash.getOfferInfo().getCampaignid() + "");
                    device_params.put("placement_id", placementId + "");
                    // item_num is 1-based, and one more is added when the video header is
                    // attached, so position 0 becomes 2.
                    int num = position + 1;
                    if (listAdapter.getHeaderView() != null) {
                        num = position + 2;
                    }
                    device_params.put("item_num", num);
                    device_params.put("position", 2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SenSdkCore.getInstance().saveEventAnalyze(placementId, new EventAnalyzeData("appwallclick", eventType, device_params));

            }
        });

    }


    /**
     * Pauses the shared player when the video wall leaves the foreground, except when its clip has
     * completed. Errors are ignored.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (TextUtils.equals(wallType, "5")) {
            try {
                if (VideoPlayer.getInstance() == null) {
                    return;
                }

                int playState = VideoPlayer.getInstance().getState();

                if (playState == VideoPlayer.STATE_PLAYBACK_COMPLETE) {
                    return;
                }


                VideoPlayer.getInstance().pause();
            } catch (Exception e) {

            }
        }

    }

    /**
     * Gives the shared player this activity's context each time the video wall becomes visible
     * again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (TextUtils.equals(wallType, "5")) {
            try {
                if (VideoPlayer.getInstance() == null) {
                    return;
                }
                VideoPlayer.getInstance().attachContext(this);
            } catch (Exception e) {

            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * For the video wall, releases the playback store and then destroys the shared player. Errors
     * are ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (TextUtils.equals(wallType, "5")) {
            try {

                if (VideoPlayer.getInstance() == null) {
                    return;
                }

                PlaybackStore.release();
                VideoPlayer.getInstance().destroy();
            } catch (Exception e) {

            }


        }

    }

    /**
     * 记录可见的item个数
     */
    public void recordVisibleRange(final RecyclerView recyclerView) {
        // Posted so that the child count and the first and last visible positions are read after
        // layout. The child count is also reported as the first-screen item number.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                visibleChildCount = recyclerView.getChildCount();

                EventTracker.getInstance(context).reportAppwallFirstNum(placementId, visibleChildCount);
                //记录第一个可见item的position和最后一个可见item的position
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                } else if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                }
            }
        });

    }

    /**
     * Initial header page. videoHandler also falls back to it while the pager reports position -1.
     */
    private int startPosition = 0;

    /**
     * Rebuilds the list and header contents from the shared offer manager for this placement.
     * Offers that are not loaded and have already been shown at least getMaxShowsPerOffer() times are
     * removed from the manager's own lists, so they stay gone on later refreshes.
     */
    private void refreshOfferLists(boolean isFirst) {
        if (SenSdkCore.getInstance().offerManager != null && SenSdkCore.getInstance().offerManager.placementOffers != null) {

            ArrayList<OfferSmash> offerSmashes = SenSdkCore.getInstance().offerManager.placementOffers.get(placementId);
            ArrayList<OfferSmash> offerIgeVideoSmashes = SenSdkCore.getInstance().offerManager.leadVideoOffers.get(placementId);
            if (offerSmashes != null && offerSmashes.size() > 0) {
                offerList = new ArrayList<>();
                // Walking backwards keeps indices valid while removing. Kept offers are collected
                // in reverse and put back in order by Collections.reverse below.
                for (int i = offerSmashes.size() - 1; i >= 0; i--) {
                    String key = PrefKeys.buildKey(CapLimiter.SHOWS_KEY, offerSmashes.get(i).getName());
                    // The show count is read per offer name from stored preferences, with the key
                    // built by PrefKeys.buildKey.
                    int offerShowedTimes = AdHelper.getInt(this, key, 0);
                    if (!offerSmashes.get(i).isLoaded() && offerShowedTimes >= SenSdkCore.getInstance().getMaxShowsPerOffer()) {
                        offerSmashes.remove(i);
                        continue;
                    }
                    int igeVideoType = offerSmashes.get(i).getPriority();

                    // On the video wall, offers of type 3 with priority 1 go to videoCoinOffers
                    // instead of the list.
                    if (offerSmashes.get(i).getOfferInfo().getOfferType() == 3 && igeVideoType == 1 && TextUtils.equals(wallType, "5")) {// 层级是 1
                        videoCoinOffers.add(offerSmashes.get(i));
                    } else {
                        offerList.add(offerSmashes.get(i));
                    }
                }
                Collections.reverse(offerList);
                // Only set when the placement has offers; otherwise the adapter keeps whatever it
                // held before.
                listAdapter.setOffers(offerList);
            }

            if (offerIgeVideoSmashes != null && offerIgeVideoSmashes.size() > 0 && TextUtils.equals(wallType, "5")) {
                SenLogger.d(TAG, " onresume offerIgeVideoSmashes  size == " + offerIgeVideoSmashes.size());
                igeVideoOffers = new ArrayList<>();
                ArrayList<OfferSmash> tempIgeVideoSmashes = new ArrayList<>();
                //   此处优先展示缓存完成的
                for (int i = offerIgeVideoSmashes.size() - 1; i >= 0; i--) {
                    String key = PrefKeys.buildKey(CapLimiter.SHOWS_KEY, offerIgeVideoSmashes.get(i).getName());
                    int offerShowedTimes = AdHelper.getInt(this, key, 0);
                    if (!offerIgeVideoSmashes.get(i).isLoaded() && offerShowedTimes >= SenSdkCore.getInstance().getMaxShowsPerOffer()) {
                        offerIgeVideoSmashes.remove(i);
                        continue;
                    }
                    tempIgeVideoSmashes.add(offerIgeVideoSmashes.get(i));
                }

                // Cached videos come first, then the rest, each group keeping its original order.
                // For example, A (uncached), B and C (cached) become B, C, A.
                if (tempIgeVideoSmashes.size() >= 1) {
                    Collections.reverse(tempIgeVideoSmashes);
                    //  缓存完成的
                    for (int i = 0; i < tempIgeVideoSmashes.size(); i++) {
                        if (tempIgeVideoSmashes.get(i).isCacheAvailable()) {
                            igeVideoOffers.add(tempIgeVideoSmashes.get(i));
                        }
                    }
                    //  还有视频未缓存完成的
                    for (int i = 0; i < tempIgeVideoSmashes.size(); i++) {
                        if (!tempIgeVideoSmashes.get(i).isCacheAvailable()) {
                            igeVideoOffers.add(tempIgeVideoSmashes.get(i));
                        }
                    }
                }
                // add head
                if (videoAdapter != null) {
                    // The header is attached only when at least one video survives. Otherwise it
                    // is removed, and the video adapter gets the empty list.
                    if (igeVideoOffers != null && igeVideoOffers.size() >= 1) {
                        listAdapter.setHeaderView(addHeadView);
                        videoAdapter.setOffers(igeVideoOffers);
                    } else {
                        listAdapter.setHeaderView(null);
                        videoAdapter.setOffers(igeVideoOffers);
                    }
                    videoAdapter.notifyDataSetChanged();
                }
            }
        }
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //监听转屏 newConfig.orientation 获得当前屏幕状态是横向或者竖向
        //Configuration.ORIENTATION_PORTRAIT 表示竖向
        //Configuration.ORIENTATION_LANDSCAPE 表示横屏
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

        }

        SenLogger.e(TAG, "  newConfig.orientation  == Configuration.ORIENTATION_LANDSCAPE ");


        // On the video wall, landscape initialises the player environment and sets up the player
        // again. Portrait waits for the pager's next pass, then moves the player into the current
        // holder's container.
        if (TextUtils.equals(wallType, "5")) {
            landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (getApplicationContext() != null) {
                    PlayerEnvironment.init(getApplicationContext());
                    VideoPlayer.getInstance().setup(OfferWallActivity.this, 2);

                }
            } else {
                if (pagerView != null) {

                    pagerView.post(new Runnable() {
                        @Override
                        public void run() {
                            VideoOfferAdapter.VideoViewHolder holder = videoAdapter.getCurrentHolder();

                            if (holder != null) {

                                VideoPlayer.getInstance().switchContainer(holder.videoContainer, false);
                                VideoPlayer.getInstance().setup(OfferWallActivity.this, 2);
                                SenLogger.e(TAG, "  newConfig.orientation  == Configuration.ORIENTATION_LANDSCAPE ");

                            }
                        }
                    });
                }
            }

        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Applies placement colors and images to the title, the tips text, the tip background and the
     * root. A value counts as a color only if it starts with "#" and as an image only if it starts
     * with "http"; anything else keeps the layout default. Nothing changes when placementConfig is
     * null.
     */
    private void bindPlacementInfo() {
        if (placementConfig == null) {
            return;
        }
        applyTextColor(titleView, placementConfig.getButtonColor());
        applyTextColor(tipsView, placementConfig.getTextColor());
        // Prefixing "" turns a null title or text into the string "null" instead of failing.
        titleView.setText("" + placementConfig.getGameTitle());
        tipsView.setText("" + placementConfig.getDownloadText());
        applyBackground(tipBgView, placementConfig.getDownloadBtnColor(), placementConfig.getIconUrl(), null);
        applyBackground(rootContainer, placementConfig.getDownloadBtnEdgeColor(), placementConfig.getCoverUrl(), null);
        // With a color value, the root ends up with a flat color that replaces the rounded
        // drawable applied just above. Otherwise the cover image is loaded.
        if (isHexColor(placementConfig.getDownloadBtnEdgeColor())) {
            rootContainer.setBackgroundColor(Color.parseColor(placementConfig.getDownloadBtnEdgeColor()));
        } else if (isHttpUrl(placementConfig.getCoverUrl())) {
            ImageUtils.loadImage(context, placementConfig.getCoverUrl(), rootContainer);
        }
    }

    private void applyTextColor(TextView targetView, String colorValue) {
        if (isHexColor(colorValue) && targetView != null) {
            targetView.setTextColor(Color.parseColor(colorValue));
        }
    }

    /**
     * A color value becomes a rectangle with 4 dp corners, plus a 1 px border when strokeColor is
     * also a color; both callers pass a null stroke. Otherwise an http image URL is loaded, and if
     * neither applies the view is left unchanged.
     */
    @SuppressLint("WrongConstant")
    private void applyBackground(ImageView targetView, String colorValue, String imageUrl, String strokeColor) {
        if (isHexColor(colorValue)) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setGradientType(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(DensityUtil.dpToPx(4));
            drawable.setColor(Color.parseColor(colorValue));
            if (isHexColor(strokeColor)) {
                drawable.setStroke(1, Color.parseColor(strokeColor));
            }
            targetView.setBackground(drawable);
        } else if (isHttpUrl(imageUrl)) {
            ImageUtils.loadImage(context, imageUrl, targetView);
        }
    }

    /**
     * Only the leading "#" is checked; Color.parseColor, called after this check, throws
     * IllegalArgumentException for a value it cannot parse.
     */
    private boolean isHexColor(String value) {
        return !TextUtils.isEmpty(value) && value.startsWith("#");
    }

    /**
     * The prefix test matches both http and https URLs.
     */
    private boolean isHttpUrl(String imageUrl) {
        return !TextUtils.isEmpty(imageUrl) && imageUrl.startsWith("http");
    }

    /**
     * Every back key event, both down and up, is consumed, so back never closes the wall. Closing
     * goes through the close button, which also sends the close reports.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 屏蔽返回键
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Runs on first show and on every return, for example from an offer page. The lists are
     * refreshed first. After 500 ms, coinHandler credits the last clicked offer; when there are
     * header videos, videoHandler does the same for the header and refreshHandler replays the
     * current video.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshWindow();
        refreshOfferLists(true);
        //  发送延迟消息
        coinHandler.sendEmptyMessageDelayed(0, 500);
        if (igeVideoOffers.size() >= 1 && TextUtils.equals(wallType, "5")) {
            videoHandler.sendEmptyMessageDelayed(0, 500);
            refreshHandler.sendEmptyMessageDelayed(0, 500);
        }
        PingUtil.ping(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Only after a click (pendingVideoResume): re-selects the pager's current page and turns off
     * its focus and nested scrolling. It then plays that page's video in its holder, the cached
     * file after switchContainer or the remote URL after attachContainer. The flag is cleared even
     * when no video was played.
     */
    private void scrollToCurrentVideo() {
        if (!TextUtils.equals(wallType, "5")) {
            return;
        }
        try {
            recyclerView.setFocusable(true);
            recyclerView.requestFocus();
            if (pendingVideoResume) {

                if (pagerView != null && pagerView.getCurrentPosition() >= 0) {

                    pagerView.setCurrentItem(pagerView.getCurrentPosition());
                    //处理焦点，滑动时处理焦点问题
                    pagerView.setNestedScrollingEnabled(false);
                    pagerView.setFocusableInTouchMode(false);

                    pagerView.setFocusable(false);


                    pagerView.setCurrentItem(pagerView.getCurrentPosition());
                    int currVideoPosition = pagerView.getCurrentPosition();


                    SenLogger.e(TAG, " onresume  position  =   " + currVideoPosition);
                    View view = pagerView.getLayoutManager().findViewByPosition(currVideoPosition);
                    if (view != null) {

                        if (igeVideoOffers.size() > 0) {
                            VideoOfferAdapter.VideoViewHolder holder = (VideoOfferAdapter.VideoViewHolder) pagerView.getChildViewHolder(view);
                            OfferSmash offerSmash = videoAdapter.getOfferAt(currVideoPosition % igeVideoOffers.size());
                            Offer offer = offerSmash.getOfferInfo();

                            if (!TextUtils.isEmpty(offer.getIgeOfflineUrl()) && offerSmash.isCacheAvailable()) {

                                String localUrl = offerSmash.getCacheResource().getCachePath();
                                String videoUrl = "file:///" + localUrl;


                                VideoPlayer.getInstance().setup(OfferWallActivity.this, 2);
                                VideoPlayer.getInstance().switchContainer(holder.videoContainer, false);
                                VideoPlayer.getInstance().play(new VideoSource(videoUrl));

                            } else {
                                if (!TextUtils.isEmpty(offer.getIgeOfflineUrl())) {

                                    VideoPlayer.getInstance().setup(OfferWallActivity.this, 2);
                                    VideoPlayer.getInstance().attachContainer(holder.videoContainer);
                                    VideoPlayer.getInstance().play(new VideoSource(offer.getIgeOfflineUrl()));

                                }
                            }

                        }
                    }
                }
            } else if (VideoPlayer.getInstance() != null && VideoPlayer.getInstance().isPrepared()) {
                igeVideoOffers.size();
            }
            pendingVideoResume = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs scrollToCurrentVideo on the main thread when the delayed message from onResume arrives.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            scrollToCurrentVideo();
        }
    };

    /**
     * Launches the portrait subclass for wall types "1", "3" and "5", and the landscape subclass
     * for any other value, including null. placementId, userid and uuid travel as intent extras.
     */
    public static void openOfferWall(Context context, final String placementId, String userid, final String wallType, String uuid) {
        int orientationType = (TextUtils.equals(wallType, "3") || TextUtils.equals(wallType, "1") || TextUtils.equals(wallType, "5")) ? 1 : 0;
        if (orientationType == 1) {
            Intent intent = new Intent(context, OfferWallPortActivity.class);
            intent.putExtra("placementId", placementId);
            intent.putExtra("userid", userid);
            intent.putExtra("uuid", uuid);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, OfferWallLandActivity.class);
            intent.putExtra("placementId", placementId);
            intent.putExtra("userid", userid);
            intent.putExtra("uuid", uuid);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void checkPlacementId(String pid) {
        if (TextUtils.isEmpty(pid)) {

        }
    }

    public void loadCoinPage(WebView webView, String filePath, int type) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.setVisibility(View.VISIBLE);
                webSettings = webView.getSettings();
                webSettings.setUseWideViewPort(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setJavaScriptEnabled(true);
                webSettings.setSupportZoom(false);
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                webSettings.setDomStorageEnabled(true);
                String cacheDirPath = getCacheDir().getAbsolutePath();
                webSettings.setAppCachePath(cacheDirPath);
                webSettings.setAllowFileAccess(true);
                webSettings.setAppCacheEnabled(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                if (Build.VERSION.SDK_INT >= 21) {
                    webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                }
                if (Build.VERSION.SDK_INT >= 17) {
                    webSettings.setMediaPlaybackRequiresUserGesture(false);
                }
                webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                webView.setVerticalScrollBarEnabled(true);
                webView.setHorizontalScrollBarEnabled(false);
                webView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                // 添加JavaScript接口
                // 在java中注入JS方法：CoinInterface为JS暴露的接口，在JS中通过window.CoinInterface.方法 来调用此处暴露的方法
                webView.addJavascriptInterface(new JsBridge(webView), "CoinInterface");
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                        if (url == null) {
                            return true;
                        }
                        if (url.startsWith("file://")) {
                            webView.loadUrl(url);
                        } else {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return true;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        pushCoinRewardData(webView, type);
                    }
                });
                coinPageUrl = "file://" + filePath;
                webView.loadUrl(coinPageUrl);
            }
        });
    }

    /**
     * Calls the page's init function with a JSON string holding the reward amount, the text color,
     * the cover file path if it exists, and for type 2 a coin path in screen percentages. Any
     * exception, such as a non-numeric amount in Integer.parseInt, is printed and nothing is sent.
     */
    private void pushCoinRewardData(final WebView webView, final int type) {
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        webView.setVisibility(View.VISIBLE);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("rewardAmount", Integer.parseInt(currentOffer.getOfferInfo().getAdCurrencyAmount()));
                        jsonObject.put("rewardTextColor", placementConfig.getDescTextColor());
                        if (!TextUtils.isEmpty(coinIconPath) && new File(coinIconPath).exists()) {
                            jsonObject.put("coinIcon", coinIconPath);
                        }
                        if (type == 2) {
                            int[] location = new int[2];
                            coinIconView.getLocationOnScreen(location);
                            int x = location[0];
                            int y = location[1];
                            DisplayMetrics metric = getResources().getDisplayMetrics();
                            int width = metric.widthPixels;  // 屏幕宽度（像素）
                            int height = metric.heightPixels;  // 屏幕高度（像素）
                            SenLogger.d(TAG, "width:" + width + " height: " + height);
                            int[] start = new int[2];
                            // Percent of screen size, truncated: a tap at (540, 960) on 1080x1920
                            // gives (50, 50). That is shifted to (46, 44) when styleMode is 0, or
                            // to (50, 46) otherwise.
                            start[0] = (int) (touchX / (float) width * 100.0f);
                            start[1] = (int) (touchY / (float) height * 100.0f);
                            if (styleMode == 0) {
                                start[0] = start[0] - 4;
                                start[1] = start[1] - 6;
                            } else {
                                start[1] = start[1] - 4;
                            }

                            int[] end = new int[2];
                            // The end point is the top-left coin icon, so an icon at (40, 96) on
                            // 1080x1920 gives (3, 5).
                            end[0] = (int) (x / (float) width * 100.0f);
                            end[1] = (int) (y / (float) height * 100.0f);
                            JSONArray jsonStart = new JSONArray();
                            jsonStart.put(start[0]);
                            jsonStart.put(start[1]);
                            JSONArray jsonEnd = new JSONArray();
                            jsonEnd.put(end[0]);
                            jsonEnd.put(end[1]);
                            SenLogger.d(TAG, "start:" + jsonStart.toString() + " to: " + jsonEnd.toString());
                            jsonObject.put("from", jsonStart);
                            jsonObject.put("to", jsonEnd);
                        }
                        // JSONObject.quote turns the JSON text into a single JavaScript string
                        // literal, so init receives it as a string.
                        String jsFunctionString = "javascript:init(" + JSONObject.quote(jsonObject.toString()) + ")";
                        //原生调用JS方法
                        if (webView != null) {
                            webView.loadUrl(jsFunctionString);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Native coin effect: the view scales from 1.0 to 1.2 around its centre over 1000 ms while
     * rising by its own height over 800 ms, then is hidden. Only type 2 then counts the top-left
     * balance up from currencyBefore to the stored amount.
     */
    public void playCoinAnimation(final View view, final int type) {
        view.setVisibility(View.VISIBLE);
        TranslateAnimation translateAni = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        translateAni.setDuration(800);
        //单次动画无需设置该属性

        translateAni.setRepeatCount(0);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(600);
        alphaAnimation.setRepeatCount(0);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setRepeatCount(0);
        // false lets each animation keep its own interpolator instead of sharing the set's
        // interpolator.
        final AnimationSet animationSet = new AnimationSet(false);
        // 添加动画
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAni);
        // 动画执行完毕后消失
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
                if (type == 2) {
                    leftUpText.post(new Runnable() {
                        @Override
                        public void run() {
                            String currAmount = PrefsUtil.getString2(OfferWallActivity.this, "CurrencyAmount", "0");
                            leftUpText.startAnimation(OfferWallActivity.this.scaleAnimation);
                            leftUpText.runNumber(currencyBefore, Integer.parseInt(currAmount));
                        }
                    });
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animationSet);

    }

    /**
     * Balance before the latest credit; the counter animation starts from this value.
     */
    int currencyBefore;

    /**
     * Loader threads run at priority 3 (NORM_PRIORITY 5 minus 2). Only one cached size per image
     * is kept in memory, disk files are named by MD5, the disk cache is 50 MB (52 428 800 bytes),
     * and the newest requests run first.
     */
    private void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024);
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        ImageLoader.getInstance().init(config.build());
    }

    /**
     * Credits the last clicked offer after the user returns to the wall. markNextPending gives the
     * list position to reward, or a negative value when there is none. The list scrolls there, and
     * if that row has a view holder, the offer's currency is added to the stored balance and a
     * coin effect is chosen.
     */
    private Handler coinHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int pos = listAdapter.markNextPending();
            SenLogger.e(TAG, "  pos " + pos);
            if (pos >= 0 && currentAd != null) {
                recyclerView.scrollToPosition(pos);
                if (pagerView != null) {
                    pagerView.setFocusable(false);
                }

                BaseOfferAdapter.ItemViewHolder holder = (BaseOfferAdapter.ItemViewHolder) recyclerView.findViewHolderForAdapterPosition(pos);
                if (holder != null) {
                    String currAmount = PrefsUtil.getString2(OfferWallActivity.this, "CurrencyAmount", "0");
                    // Example: stored "120" and an offer amount of "30" store "150" and leave
                    // currencyBefore at 120 for the count-up. A non-numeric value makes parseInt
                    // throw.
                    currencyBefore = Integer.parseInt(currAmount);
                    int currAdAmount = currentAd != null && !TextUtils.isEmpty(currentAd.getAdCurrencyAmount()) ? Integer.parseInt(currentAd.getAdCurrencyAmount()) : 0;
                    int totalAmount = Integer.parseInt(currAmount) + currAdAmount;
                    PrefsUtil.putString2(OfferWallActivity.this, "CurrencyAmount", totalAmount + "");

                    //优先显示本地html
                    int offerType = adType;
                    // Below API 21, type 2 falls back to 0, matching the layoutAdType rule in
                    // onCreate.
                    if (Build.VERSION.SDK_INT < 21 && offerType == 2) {
                        offerType = 0;
                    }
                    ValueHolder valueHolder = SenSdkCore.getInstance().findCoinPage(offerType);
                    // The local page path is the "localCoinH5" storage path followed by the file
                    // name taken from the value holder's key. It is null when no holder matches
                    // the type.
                    String localPath = valueHolder != null ? (StorageUtils.getStoragePath(OfferWallActivity.this, "localCoinH5") + CoverPreloadTask.extractFileName(valueHolder.getKey())) : null;
                    // Type 1 plays the page inside the row's own WebView and type 2 in the
                    // full-screen coinWebView. Type 0, or a missing file, falls back to the native
                    // animation on the row's copy of the amount view.
                    if (localPath != null && offerType == 1 && new File(localPath).exists()) {
                        loadCoinPage(holder.webView, localPath, offerType);
                    } else if (localPath != null && offerType == 2 && new File(localPath).exists()) {
                        loadCoinPage(coinWebView, localPath, offerType);
                    } else {
                        playCoinAnimation(holder.amountContainerCopy, offerType);
                    }
                }
            }
        }
    };
    /**
     * Header counterpart of coinHandler. The pending page is searched from the pager's current
     * page, or from startPosition while that is -1, and the coin effect uses the video holder's
     * views.
     */
    private Handler videoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (videoAdapter == null && pagerView == null) {
                return;
            }
            int pos = videoAdapter.findPendingPosition((pagerView.getCurrentPosition() == -1) ? startPosition : pagerView.getCurrentPosition());

            SenLogger.e(TAG, " igevideo  pos " + pos);
            if (pos >= 0 && currentAd != null) {
                pagerView.scrollToPosition(pos);
                pagerView.setFocusable(true);

                VideoOfferAdapter.VideoViewHolder holder = (VideoOfferAdapter.VideoViewHolder) pagerView.findViewHolderForAdapterPosition(pos);
                if (holder != null) {
                    String currAmount = PrefsUtil.getString2(OfferWallActivity.this, "CurrencyAmount", "0");
                    currencyBefore = Integer.parseInt(currAmount);
                    int currAdAmount = TextUtils.isEmpty(currentAd.getAdCurrencyAmount()) ? 0 : Integer.parseInt(currentAd.getAdCurrencyAmount());
                    int totalAmount = Integer.parseInt(currAmount) + currAdAmount;
                    PrefsUtil.putString2(OfferWallActivity.this, "CurrencyAmount", totalAmount + "");

                    int offerType = adType;
                    if (Build.VERSION.SDK_INT < 21 && offerType == 2) {
                        offerType = 0;
                    }
                    ValueHolder valueHolder = SenSdkCore.getInstance().findCoinPage(offerType);
                    String localPath = valueHolder != null ? (StorageUtils.getStoragePath(OfferWallActivity.this, "localCoinH5") + CoverPreloadTask.extractFileName(valueHolder.getKey())) : null;
                    if (localPath != null && offerType == 1 && new File(localPath).exists()) {
                        loadCoinPage(holder.webView, localPath, offerType);
                    } else if (localPath != null && offerType == 2 && new File(localPath).exists()) {
                        loadCoinPage(coinWebView, localPath, offerType);
                    } else {
                        playCoinAnimation(holder.coinView, offerType);
                    }
                }
            }
        }
    };


    /**
     * Methods the coin page reaches as window.CoinInterface. The WebView calls them on a
     * background thread, so every view change is posted to the view.
     */
    class JsBridge {


        WebView webView;

        public JsBridge(WebView webView) {
            this.webView = webView;
        }

        @JavascriptInterface
        public void onStart() {

        }

        @JavascriptInterface
        public void first() {
        }

        /**
         * Hides the WebView that hosts the page.
         */
        @JavascriptInterface
        public void onFinish() {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.setVisibility(View.GONE);
                }
            });
        }

        /**
         * "first" starts the balance count-up from currencyBefore to the stored amount, and "last"
         * hides the WebView. Any other value does nothing.
         */
        @JavascriptInterface
        public void onFinish(String type) {
            if ("first".equals(type)) {
                leftUpText.post(new Runnable() {
                    @Override
                    public void run() {
                        String currAmount = PrefsUtil.getString2(OfferWallActivity.this, "CurrencyAmount", "0");
                        leftUpText.startAnimation(scaleAnimation);
                        leftUpText.runNumber(currencyBefore, Integer.parseInt(currAmount));
                    }
                });

            } else if ("last".equals(type)) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.setVisibility(View.GONE);
                    }
                });
            }

        }
    }

}
