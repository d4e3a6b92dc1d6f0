/*
 * Singleton that starts the ad SDK and carries requests and reports between the screens, the
 * servers and the app's listeners. init runs the config fetch on its own thread and falls back to
 * the config last stored for the same app key. It then hands loading to OfferManager and moves
 * sdkState from initializing to ready or failed. Offer and wall-style requests share one POST
 * helper that accepts only a code-1 reply and records the client IP, and JSON is mapped onto model
 * objects by matching setter names through reflection. Reports, event flushes and click-URL
 * resolution share one single-thread executor, so they run one at a time in the order queued;
 * stored events and errors are cleared only after a send succeeds.
 */
package com.fennora.sdk.sen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.fennora.sdk.DeviceParams;
import com.fennora.sdk.config.AdConfig;
import com.fennora.sdk.config.ApiUrls;
import com.fennora.sdk.cover.CoverPreloadTask;
import com.fennora.sdk.events.DataBaseStorage;
import com.fennora.sdk.events.ErrorData;
import com.fennora.sdk.events.EventAnalyzeData;
import com.fennora.sdk.events.ThinkingEventData;
import com.fennora.sdk.listener.ConfigInitializerListener;
import com.fennora.sdk.listener.ListenersWrapper;
import com.fennora.sdk.model.AdEventData;
import com.fennora.sdk.model.AdSettings;
import com.fennora.sdk.model.Placement;
import com.fennora.sdk.model.SENError;
import com.fennora.sdk.model.ValueHolder;
import com.fennora.sdk.offer.Offer;
import com.fennora.sdk.offer.PlacementInfo;
import com.fennora.sdk.sen.video.PlayerInfo;
import com.fennora.sdk.utils.EventTracker;
import com.fennora.sdk.utils.Md5Util;
import com.fennora.sdk.utils.SenLogger;
import com.fennora.websdk.PrefsUtil;
import com.fennora.websdk.WebSdkManager;
import com.fennora.websdk.cache.StorageUtils;
import com.fennora.websdk.download.FileDownloader;
import com.fennora.websdk.net.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's facade and start: init fetches the config, then the offer manager loads the ads; the
 * screens report back through the members here, which send the reports to the data server and
 * call the app's listeners.
 */
public class SenSdkCore {
    private static final String TAG = "SenSdkCore";
    public static final String SDK_VERSION = "1.1.5.2.2";
    /**
     * Joined with the app key by PrefKeys, so each app key has its own stored config; for example,
     * key abc is stored under sen_config_json_abc.
     */
    static final String CONFIG_KEY = "sen_config_json";
    /**
     * Values of sdkState: init sets 1, then 2 on success or 3 when no usable config exists; the
     * 15-second notice in init fires only while the state is still 1.
     */
    public static final int STATE_NOT_INIT = 0;
    public static final int STATE_INITIALIZING = 1;
    public static final int STATE_READY = 2;
    public static final int STATE_FAILED = 3;

    /**
     * Created lazily under the class lock in getInstance; the constructor is private, so
     * getInstance is the only way to obtain it.
     */
    private static SenSdkCore instance;
    /**
     * Static and overwritten by every code-1 reply whose data carries an ip field, whichever
     * request produced it; empty until the first such reply.
     */
    private static String clientIp = "";

    public OfferManager offerManager;
    public Activity currentActivity;
    public WebView webView;
    /**
     * The offers of each offer-wall placement, once loaded.
     */
    public final Map<String, List<Offer>> placementOffers = new ConcurrentHashMap<>();

    /**
     * One wrapper receives every callback: the offer manager reports through it, and init later
     * adds the context and the app's init listener to it.
     */
    private final ListenersWrapper listener;
    /**
     * Maps a placement id to the style parsed from its last successful wall-style request; a
     * failed request leaves the previous entry in place.
     */
    private final Map<String, PlacementInfo> wallStyles = new ConcurrentHashMap<>();
    /**
     * Holds the times passed to setLastShownTime, keyed by placement id.
     */
    private final Map<String, Long> validUntil = new ConcurrentHashMap<>();
    /**
     * A single worker thread, so everything queued here runs one task after another in submission
     * order and never on the caller's thread.
     */
    private final ExecutorService reporter = Executors.newSingleThreadExecutor();
    /**
     * Volatile because the init thread writes it while the UI and report threads read it.
     */
    private volatile AdConfig config;
    private Context context;
    private String appKey = "";
    private String unitId = "";
    private String userId = "";
    private long playIconShownAt;
    /**
     * Volatile so the main-thread timer in init sees the state that the init thread writes.
     */
    private volatile int sdkState = STATE_NOT_INIT;

    public interface UrlListener {
        void onUrlResult(String url, String extra);
    }

    private SenSdkCore() {
        listener = new ListenersWrapper();
        offerManager = new OfferManager();
        // All three offer-manager callback roles are filled by the same wrapper.
        offerManager.setAdWallListener(listener);
        offerManager.setRewardedListener(listener);
        offerManager.setPlayIconListener(listener);
    }

    /**
     * Synchronized so that two threads calling it for the first time cannot create two instances.
     */
    public static synchronized SenSdkCore getInstance() {
        if (instance == null) {
            instance = new SenSdkCore();
        }
        return instance;
    }

    public static String getClientIp() {
        return clientIp;
    }

    // ==================== start ====================

    /**
     * Starts the SDK: fills the device parameters, fetches the config (the last good one is used
     * when the fetch fails), starts the preload and the H5 update, then tells the listener:
     * onInitSuccess(true) with a fresh config, onInitSuccess(false) with the kept one, else
     * onInitFailed.
     */
    public void init(final Activity activity, final String appKey, final String unitId,
                     ConfigInitializerListener initListener) {
        // Later preferences, reports and intents use the application context, not the activity.
        this.currentActivity = activity;
        this.context = activity.getApplicationContext();
        // A null key becomes empty, and loadConfig then rejects it with the key-not-set error
        // before any request is made.
        this.appKey = appKey == null ? "" : appKey;
        this.unitId = unitId;
        sdkState = STATE_INITIALIZING;
        // The wrapper gets the context and the app's listener here, before the init thread can
        // fire any callback.
        listener.setContext(context);
        listener.setConfigListener(initListener);
        DeviceParams.getInstance().init(context);
        initImageLoader(context);
        // Runs once on the main looper; after 15 seconds it calls onStillInProgressAfter15Secs
        // only if init has reached neither ready nor failed.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (sdkState == STATE_INITIALIZING) {
                    listener.onStillInProgressAfter15Secs();
                }
            }
        }, 15000);
        // A separate thread is needed because loadConfig waits for the HTTP reply and init must
        // return at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SENError error = loadConfig();
                // The check reads the config field rather than the error, because a 502 error
                // still leaves a usable cached config; init fails and stops here only when no
                // usable config exists.
                if (!isConfigReady()) {
                    sdkState = STATE_FAILED;
                    listener.onInitFailed(error.toString());
                    return;
                }
                // Loading starts before the state turns ready, so the listener hears of success
                // only after the offer manager has the activity and keys.
                offerManager.initAndLoad(activity, SenSdkCore.this.appKey, unitId);
                WebSdkManager.init(context, "", null);
                sdkState = STATE_READY;
                // Passes true only for a freshly fetched config (error is null); false means the
                // cached config is in use.
                listener.onInitSuccess(error == null);
                // After success the device parameters are queued for the device URL, and the
                // player page is then checked and, if needed, downloaded on this init thread.
                post(ApiUrls.deviceUrl(), DeviceParams.getInstance().getParams());
                downloadPlayer();
            }
        }, "SenSdkInit").start();
    }

    /**
     * Fetches and parses the config. A good one is kept for the next start (null is returned); a
     * bad or missing one falls back to the kept one (SENError 502), or leaves no config (501).
     */
    private SENError loadConfig() {
        // Without an app key no request is made and no cache is read, since the cache key contains
        // the app key.
        if (TextUtils.isEmpty(appKey)) {
            return new SENError(SENError.ERROR_CODE_KEY_NOT_SET, "The app key is not set");
        }
        // Stays null when the request throws; AdConfig is then built from null, and its isSuccess
        // result decides whether the fallback is used.
        String json = null;
        try {
            json = HttpRequest.request(ApiUrls.buildConfigUrl(appKey, SDK_VERSION), "GET", null);
        } catch (Exception e) {
            SenLogger.e(TAG, "config fetch failed: " + e);
        }
        AdConfig fresh = new AdConfig(context, appKey, "", json);
        if (fresh.isSuccess()) {
            // Only a config that parsed as successful replaces the stored copy, so a bad reply
            // never overwrites the last good one.
            AdHelper.saveString(context, PrefKeys.buildKey(CONFIG_KEY, appKey), json);
            config = fresh;
            return null;
        }
        // The fallback is the text saved by an earlier successful fetch for the same app key,
        // parsed again.
        String cached = AdHelper.getString(context, PrefKeys.buildKey(CONFIG_KEY, appKey));
        AdConfig old = cached == null ? null : new AdConfig(context, appKey, "", cached);
        if (old != null && old.isSuccess()) {
            config = old;
            SenLogger.e(TAG, "Using the cached configuration");
            return new SENError(SENError.ERROR_CODE_USING_CACHED_CONFIGURATION, "Using the cached configuration");
        }
        return new SENError(SENError.ERROR_CODE_NO_CONFIGURATION_AVAILABLE, "No configuration available");
    }

    /**
     * The config's player page, kept as localVideo/SAN-H5.html for the video container.
     */
    private void downloadPlayer() {
        // Called only from init after the config check has passed, so config is set here.
        PlayerInfo player = config.getSettings().getPlayerInfo();
        if (player == null || TextUtils.isEmpty(player.url)) {
            return;
        }
        String dir = StorageUtils.getStoragePath(context, "localVideo");
        String path = dir + File.separator + "SAN-H5.html";
        // A file already matching the config's MD5 is kept and not downloaded again.
        if (Md5Util.checkFileMd5(path, player.md5)) {
            return;
        }
        // After a failed download or an MD5 mismatch the file is deleted, so checkAppAvailable,
        // which only tests that the file exists, does not find a partial or outdated page.
        if (!new FileDownloader().download(player.url, dir, "SAN-H5.html") || !Md5Util.checkFileMd5(path, player.md5)) {
            new File(path).delete();
        }
    }

    public void initImageLoader(Context context) {
        // Initialises the shared ImageLoader at most once; later calls leave its existing
        // configuration in place.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    // ==================== config and state ====================

    public AdConfig getConfig() {
        return config;
    }

    public AdConfig getConfigManager() {
        return config;
    }

    /**
     * The config-dependent getters below check this and return defaults before a usable config
     * exists: empty strings, 20 or null.
     */
    public boolean isConfigReady() {
        return config != null && config.isSuccess();
    }

    public boolean hasConfig() {
        return isConfigReady();
    }

    public ListenersWrapper getListener() {
        return listener;
    }

    public int getSdkState() {
        return sdkState;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDomain() {
        return isConfigReady() ? config.getSettings().getMaterialUrl() : "";
    }

    public String getResourceBaseUrl() {
        return isConfigReady() ? config.getSettings().getTemplateUrl() : "";
    }

    /**
     * How often one offer may be shown (imp_freq).
     */
    public int getMaxShowsPerOffer() {
        // The value 20 is used until a config is ready.
        return isConfigReady() ? config.getSettings().getImpFreq() : 20;
    }

    /**
     * Returns the first placement that both matches the id and is enabled; a disabled entry with
     * the same id is skipped, so a later enabled duplicate can still be returned.
     */
    public Placement findValidPlacement(String placementId) {
        if (!isConfigReady()) {
            return null;
        }
        for (Placement placement : config.getPlacements()) {
            if (TextUtils.equals(placement.getPlacementId(), placementId) && placement.isEnabled()) {
                return placement;
            }
        }
        return null;
    }

    /**
     * The wall style of a placement, as /wallcreative gave it at the last load; null before.
     */
    public PlacementInfo getWallStyle(String placementId) {
        return placementId == null ? null : wallStyles.get(placementId);
    }

    public ValueHolder findCoinPage(int type) {
        // Unlike the getters above, this checks only that a config object exists, not isSuccess;
        // it returns the first holder whose count equals type.
        if (config == null || config.getCoinH5List() == null) {
            return null;
        }
        for (ValueHolder holder : config.getCoinH5List()) {
            if (holder.getCount() == type) {
                return holder;
            }
        }
        return null;
    }

    /**
     * True when the player page that the video container loads is on the device.
     */
    public boolean checkAppAvailable(Context context) {
        // Only checks that the file exists; downloadPlayer deletes a page that fails its MD5
        // check.
        return context != null && new File(StorageUtils.getStoragePath(context, "localVideo"), "SAN-H5.html").exists();
    }

    public void setLastShownTime(String placementId, long time) {
        validUntil.put(placementId, time);
    }

    public long getLastShownTime(String placementId) {
        // Gives 0 for a placement that was never set.
        Long time = validUntil.get(placementId);
        return time == null ? 0 : time;
    }

    public void setPlayIconShownAt(long delay) {
        playIconShownAt = delay;
    }

    // ==================== loading ====================

    /**
     * All offers to preload at the start (/initoffer).
     */
    public List<Offer> getOffers(Activity activity, Object extra) {
        // No placement id is sent, so requestBody adds neither placement_id nor request_type.
        return requestOffers(ApiUrls.initOfferUrl(), null, 0);
    }

    /**
     * The offers of an offer-wall placement, with its wall style; the request is tracked
     * (get_appwall_suc / _fail with its response time).
     */
    public List<Offer> loadOffers(Activity activity, String placementId, Object extra) {
        // The wall-style request runs first and falls outside the measured time, which covers only
        // the offer request.
        loadWallStyle(placementId);
        long start = System.currentTimeMillis();
        List<Offer> offers = requestOffers(ApiUrls.offerUrl(), placementId, 1);
        long time = System.currentTimeMillis() - start;
        // An empty result, including one caused by a failed request, removes the placement's
        // earlier offers, so no stale list stays in placementOffers.
        if (offers.size() > 0) {
            placementOffers.put(placementId, offers);
            EventTracker.getInstance(context).reportAppwallSuccess(placementId, time);
        } else {
            placementOffers.remove(placementId);
            EventTracker.getInstance(context).reportAppwallFail(placementId, time);
        }
        return offers;
    }

    /**
     * One offer of a placement: requestType 2 rewarded, 3 PlayIcon; the request is tracked like
     * the wall's.
     */
    public Offer fetchOffer(Activity activity, String placementId, int requestType, Object extra) {
        loadWallStyle(placementId);
        long start = System.currentTimeMillis();
        List<Offer> offers = requestOffers(ApiUrls.offerUrlAlt(), placementId, requestType);
        long time = System.currentTimeMillis() - start;
        EventTracker tracker = EventTracker.getInstance(context);
        // Any requestType other than 2 is tracked as a PlayIcon request; for example, type 3 with
        // two offers reports PlayIcon success and returns the first offer, and an empty list
        // returns null.
        if (requestType == 2 && offers.isEmpty()) {
            tracker.reportRewardedFail(placementId, time);
        } else if (requestType == 2) {
            tracker.reportRewardedSuccess(placementId, time);
        } else if (offers.isEmpty()) {
            tracker.reportPlayiconFail(placementId, time);
        } else {
            tracker.reportPlayiconSuccess(placementId, time);
        }
        return offers.isEmpty() ? null : offers.get(0);
    }

    private JSONObject requestBody(String placementId, int requestType) throws JSONException {
        // Device parameters form the base; placement_id and request_type are added only when a
        // placement id is given.
        JSONObject body = DeviceParams.getInstance().getParams();
        body.put("app_key", appKey);
        body.put("unit_id", unitId);
        body.put("user_id", userId);
        if (placementId != null) {
            body.put("placement_id", placementId);
            body.put("request_type", requestType);
        }
        return body;
    }

    /**
     * POSTs the request and reads {"code":1,"data":{"offers":[…],"ip":…}}; empty on any failure.
     */
    private List<Offer> requestOffers(String url, String placementId, int requestType) {
        List<Offer> offers = new ArrayList<>();
        try {
            // A null data object (a non-1 code) yields an empty list; an exception while parsing
            // ends the loop and returns the offers parsed before it.
            JSONObject data = requestData(url, requestBody(placementId, requestType));
            JSONArray array = data == null ? null : data.optJSONArray("offers");
            for (int i = 0; array != null && i < array.length(); i++) {
                offers.add(parseOffer(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            SenLogger.e(TAG, "offer request failed: " + e);
        }
        return offers;
    }

    private void loadWallStyle(String placementId) {
        try {
            // Always sent with request_type 1, whatever request type the caller uses for its
            // offers.
            JSONObject data = requestData(ApiUrls.wallCreativeUrl(), requestBody(placementId, 1));
            // The style is replaced only when the reply has code 1; otherwise the placement keeps
            // its previous style.
            if (data != null) {
                PlacementInfo style = new PlacementInfo();
                fill(style, data);
                wallStyles.put(placementId, style);
            }
        } catch (Exception e) {
            SenLogger.e(TAG, "wall style request failed: " + e);
        }
    }

    private JSONObject requestData(String url, JSONObject body) throws Exception {
        // Throws when the reply text is not JSON; every caller catches this and treats it as no
        // data.
        JSONObject reply = new JSONObject(HttpRequest.request(url, "POST", body));
        // optString turns a numeric 1 into "1", so both {"code":1} and {"code":"1"} pass; any
        // other code returns null.
        if (!"1".equals(reply.optString("code"))) {
            return null;
        }
        JSONObject data = reply.optJSONObject("data");
        // Any reply that carries ip updates the static clientIp, whichever request produced it.
        if (data != null && data.has("ip")) {
            clientIp = data.optString("ip");
        }
        return data;
    }

    /**
     * An offer from its JSON: each key goes to the Offer setter of the same name.
     */
    static Offer parseOffer(JSONObject json) throws Exception {
        // The constructor fields come from fixed keys, with offerType defaulting to
        // OFFER_TYPE_UNKNOW when missing; fill then sets every key that has a matching setter and
        // can replace those values.
        Offer offer = new Offer(json.optString("campaignid"), json.optString("resourceUrl"),
                json.optString("version"), json.optString("mdfive"), json.optInt("offerType", Offer.OFFER_TYPE_UNKNOW),
                json.optString("onlineUrl"), json.optString("creativeid"));
        fill(offer, json);
        String icon = offer.getWallIcon();
        // A name already present in the JSON is kept; the derived name is set only when the JSON
        // has none and an icon URL exists.
        if (TextUtils.isEmpty(offer.getWallIconName()) && !TextUtils.isEmpty(icon)) {
            // the name as OfferManager's cache rows store it (with its slash), so the adapter's updates match them
            offer.setWallIconName(CoverPreloadTask.extractFileName(icon));
        }
        return offer;
    }

    private static void fill(Object target, JSONObject json) throws Exception {
        // getMethods includes inherited public setters; a setter with no matching key in the JSON
        // is left alone.
        for (Method method : target.getClass().getMethods()) {
            String name = method.getName();
            if (!name.startsWith("set") || method.getParameterTypes().length != 1 || name.length() < 4) {
                continue;
            }
            // Example: setWallIcon looks up wallIcon first and falls back to WallIcon when that
            // key is missing.
            String key = Character.toLowerCase(name.charAt(3)) + name.substring(4);
            Object value = json.opt(json.has(key) ? key : name.substring(3));
            // Missing keys and JSON null values leave the target's current value unchanged.
            if (value == null || value == JSONObject.NULL) {
                continue;
            }
            Class<?> type = method.getParameterTypes()[0];
            String text = String.valueOf(value);
            if (type == String.class) {
                method.invoke(target, text);
            } else if (type == int.class) {
                // Numbers pass through Double.parseDouble and are cut toward zero, so "3.7" gives
                // 3 and "-2.9" gives -2; text that is not a number throws and ends the whole fill.
                method.invoke(target, (int) Double.parseDouble(text));
            } else if (type == long.class) {
                method.invoke(target, (long) Double.parseDouble(text));
            } else if (type == boolean.class) {
                // True for "1" or any letter case of "true"; every other value, including 0, gives
                // false.
                method.invoke(target, "1".equals(text) || Boolean.parseBoolean(text));
            } else if (type == ArrayList.class && value instanceof JSONArray
                    && method.getGenericParameterTypes()[0] instanceof ParameterizedType) {
                Class<?> item = (Class<?>) ((ParameterizedType) method.getGenericParameterTypes()[0]).getActualTypeArguments()[0];
                ArrayList<Object> list = new ArrayList<>();
                JSONArray array = (JSONArray) value;
                for (int i = 0; i < array.length(); i++) {
                    // Offer elements go through parseOffer, so they get the same constructor and
                    // icon-name handling; other element types need a public no-argument
                    // constructor and are filled recursively.
                    Object element = item == Offer.class ? parseOffer(array.getJSONObject(i)) : item.newInstance();
                    if (item != Offer.class) {
                        fill(element, array.getJSONObject(i));
                    }
                    list.add(element);
                }
                method.invoke(target, list);
            }
        }
    }

    // ==================== reports ====================

    /**
     * POSTs the body on the report thread and logs the reply.
     */
    private void post(final String url, final JSONObject body) {
        // Returns at once; the POST happens later on the report thread, and a failure there is
        // only logged.
        reporter.execute(new Runnable() {
            @Override
            public void run() {
                send(url, body);
            }
        });
    }

    /**
     * True only when the request completes without throwing; callers clear stored rows only on
     * true.
     */
    private boolean send(String url, JSONObject body) {
        try {
            HttpRequest.request(url, "POST", body);
            return true;
        } catch (Exception e) {
            SenLogger.e(TAG, "report to " + url + " failed: " + e);
            return false;
        }
    }

    private JSONObject report(Object... pairs) {
        // The base fields are app_key, user_id and timestamp; the pairs can overwrite them, since
        // put replaces an existing key.
        JSONObject json = DeviceParams.getInstance().getParams();
        try {
            json.put("app_key", appKey);
            json.put("user_id", userId);
            json.put("timestamp", System.currentTimeMillis());
            // Pairs are read as key then value, and an odd final key with no value is ignored; for
            // example, action, click, type, 2 adds two fields. Keys must be Strings for the cast
            // to succeed.
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                // A null value is sent as an empty string rather than being left out.
                json.put((String) pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
            }
        } catch (JSONException e) {
            // On a JSONException the object is returned with the fields put before the failure.
            e.printStackTrace();
        }
        return json;
    }

    public void reportEvent(String placementId, String uuid, String action, int eventType, String status,
                            String reason, int type) {
        // Each call stores one event and then triggers a flush of all stored events.
        saveEventAnalyze(placementId, new EventAnalyzeData(action, eventType, report("action", action,
                "placement_id", placementId, "uuid", uuid, "status", status, "reason", reason, "type", type)));
    }

    public void trackEvent(String placementId, String uuid, String action, int eventType, String status,
                           String reason, int type) {
        reportEvent(placementId, uuid, action, eventType, status, reason, type);
    }

    public void reportOfferEvent(String placementId, String uuid, Offer offer, String name, int eventType) {
        saveEventAnalyze(placementId, new EventAnalyzeData(name, eventType, report("placement_id", placementId,
                "uuid", uuid, "campaign_id", offer == null ? "" : offer.getCampaignid(),
                "offer_id", offer == null ? "" : offer.getOfferid())));
    }

    public void reportIgeInfo(Activity activity, Offer offer, String placementId, String rewardInfo, String name,
                              int eventType) {
        saveEventAnalyze(placementId, new EventAnalyzeData(name, eventType, report("placement_id", placementId,
                "campaign_id", offer == null ? "" : offer.getCampaignid(), "reward_info", rewardInfo)));
    }

    public void reportGuideEvent(Activity activity, Offer offer, String placementId, String trackingKey, String name,
                                 int eventType, String stage, String duration, boolean offline) {
        saveEventAnalyze(placementId, new EventAnalyzeData(name, eventType, report("placement_id", placementId,
                "uuid", trackingKey, "campaign_id", offer == null ? "" : offer.getCampaignid(), "stage", stage,
                "duration", duration, "offline", offline)));
    }

    public void reportPauseState(boolean paused, long time, String sessionId) {
        // Pause and resume share event id 13 and carry no placement.
        saveEventAnalyze("", new EventAnalyzeData(paused ? "pause" : "resume", 13, report("time", time,
                "session_id", sessionId)));
    }

    /**
     * Stores the event, then sends every stored one to /event and clears what was sent.
     */
    public void saveEventAnalyze(String placementId, EventAnalyzeData item) {
        // Before init there is no context, so the event is dropped, not stored.
        if (context == null) {
            return;
        }
        // Stored on the caller's thread before the flush is queued, so the queued flush loads this
        // event too.
        DataBaseStorage.getInstance(context).saveEventAnylize(item);
        reporter.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<EventAnalyzeData> events = DataBaseStorage.getInstance(context).loadEventAnylizes();
                // When an earlier flush has already sent everything, this one finds nothing and
                // sends nothing.
                if (events.isEmpty()) {
                    return;
                }
                JSONArray array = new JSONArray();
                try {
                    for (EventAnalyzeData event : events) {
                        array.put(new JSONObject().put("event_name", event.getEvent_name())
                                .put("event_id", event.getEvent_id()).put("data", event.toJsonObj()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // On a failed send the rows stay stored and go out with the next flush.
                if (send(ApiUrls.eventUrl(), report("events", array))) {
                    // Clears as many rows as were loaded and sent.
                    DataBaseStorage.getInstance(context).clearEventAnylizes(events.size());
                }
            }
        });
    }

    /**
     * Sends the stored analytics events to sync_data under the config's tga key, then clears
     * those sent. Does nothing before init.
     */
    public void uploadPendingTga() {
        if (context == null) {
            return;
        }
        reporter.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<ThinkingEventData> events = DataBaseStorage.getInstance(context).loadTgaEvent();
                if (events.isEmpty()) {
                    return;
                }
                JSONArray array = new JSONArray();
                for (ThinkingEventData event : events) {
                    array.put(event.toJsonObj());
                }
                JSONObject body = new JSONObject();
                try {
                    // The app id comes from the tgaKey preference and is empty when none is
                    // stored; this body carries none of the common fields that report adds.
                    body.put("#app_id", PrefsUtil.getString2(context, "tgaKey", ""));
                    body.put("data", array);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (send(ApiUrls.syncDataUrl(), body)) {
                    DataBaseStorage.getInstance(context).clearTgaEvent(events.size());
                }
            }
        });
    }

    /**
     * Stores the play error, then sends the stored errors to /v2/interrupt.
     */
    public void saveErrorReport(String placementId, ErrorData data, boolean flag, int showType, int videoType) {
        if (context == null) {
            return;
        }
        reporter.execute(new Runnable() {
            @Override
            public void run() {
                // Stored on the report thread: clearErrors drops every row, so none may be
                // added between the load and the clear.
                DataBaseStorage.getInstance(context).saveError(data);
                ArrayList<ErrorData> errors = DataBaseStorage.getInstance(context).loadErrors();
                if (errors.isEmpty()) {
                    return;
                }
                JSONArray array = new JSONArray();
                for (ErrorData error : errors) {
                    array.put(error.toJsonObj(context));
                }
                // On a failed send the errors stay stored for the next report.
                if (send(ApiUrls.interruptUrl(), report("errors", array))) {
                    DataBaseStorage.getInstance(context).clearErrors();
                }
            }
        });
    }

    public void reportError(String placementId, ErrorData data, boolean flag, int showType, int videoType) {
        saveErrorReport(placementId, data, flag, showType, videoType);
    }

    // ==================== show lifecycle ====================

    public void onAdWallOpen(String placementId, int styleMode, String uuid, String wallType, int adType) {
        // The render record also gives the later wall reports of this session their uuid.
        com.fennora.sdk.utils.EventTracker.getInstance(context).reportAppwallRender(placementId, uuid, wallType, adType);
        listener.onAdWallOpened(placementId);
    }

    public void onRewardedOpen(String placementId, int showType) {
        // Sets the placement type on the wrapper before the opened callback fires.
        listener.setPlacementType(showType);
        listener.onRewardedAdOpened(placementId);
    }

    public void onRewardedStart(String placementId) {
        listener.onRewardedAdStarted(placementId);
    }

    public void onRewardedEnd(String placementId) {
        listener.onRewardedAdEnded(placementId);
    }

    /**
     * The reward is earned: reported to /bonus, then the wall (showType 1) or rewarded listener.
     */
    public void onRewardedVerified(String placementId, String amount, String unit, String campaignId, String offerId,
                                   String sessionId, String oldSessionId, boolean isIge, int showType, int videoType,
                                   String leadVideoFlag, String sdkStatus, String leadVideoReady, String isOnline) {
        // The /bonus report is only queued here, so the app's listener below may run before it is
        // sent.
        post(ApiUrls.bonusUrl(), report("placement_id", placementId, "amount", amount, "unit", unit,
                "campaign_id", campaignId, "offer_id", offerId, "session_id", sessionId, "old_session_id", oldSessionId,
                "is_ige", isIge, "show_type", showType, "video_type", videoType, "leadvideo_flag", leadVideoFlag,
                "sdk_status", sdkStatus, "leadvideo_ready", leadVideoReady, "is_online", isOnline));
        // Show type 1 goes to the wall listener; every other value goes to the rewarded listener.
        if (showType == 1) {
            listener.notifyAdWallRewarded(placementId, unit, amount, sessionId);
        } else {
            listener.onRewardedAdRewarded(placementId, unit, amount, sessionId);
        }
    }

    public void onRewarded(String placementId, String amount, String unit, String campaignId, String offerId,
                           String sessionId, String oldSessionId, boolean isIge, int showType, int videoType,
                           String leadVideoFlag, String sdkStatus, String leadVideoReady, String isOnline) {
        onRewardedVerified(placementId, amount, unit, campaignId, offerId, sessionId, oldSessionId, isIge, showType,
                videoType, leadVideoFlag, sdkStatus, leadVideoReady, isOnline);
    }

    public void markEarned(String placementId, String transactionId) {
        // Stores the placement under earned_ followed by the transaction id; for example,
        // transaction t1 is saved under earned_t1.
        AdHelper.saveString(context, PrefKeys.buildKey("earned", transactionId), placementId);
        // The wall row of the earned session turns loaded: gray, credited once on the wall's return.
        List<com.fennora.sdk.offer.OfferSmash> wall = offerManager.placementOffers.get(placementId);
        for (int i = 0; wall != null && i < wall.size(); i++) {
            // Every row whose new session id equals the transaction id is marked, not only the
            // first one.
            if (TextUtils.equals(wall.get(i).getOfferInfo().getNewSessionId(), transactionId)) {
                wall.get(i).setLoaded(true);
            }
        }
    }

    public void saveRewardState(Context context, String campaignId) {
        // Stores the current time under shown_campaign_ followed by the campaign id, in the
        // preferences of the given context.
        AdHelper.saveLong(context, PrefKeys.buildKey("shown_campaign", campaignId), System.currentTimeMillis());
    }

    /**
     * Play started (rendered): reported to /rendered.
     */
    public void reportRendered(String placementId, String campaignId, String offerId, String impression,
                               String adType, long cost, boolean isHttpUrl, boolean isIge, int showType, int videoType,
                               String sessionId, String reqId, boolean pingOk, String pingAddress, long time,
                               String text, String reward, String bottom) {
        // reqId is sent under old_session_id.
        post(ApiUrls.renderedUrl(), report("placement_id", placementId, "campaign_id", campaignId,
                "offer_id", offerId, "ad_type", adType, "cost", cost, "show_type", showType, "video_type", videoType,
                "session_id", sessionId, "old_session_id", reqId, "ping", pingOk, "ping_address", pingAddress,
                "time", time, "text", text, "reward", reward, "bottom", bottom));
    }

    /** The ad closed: reported to /viewed (the screens tell the app themselves when they close). */
    public void reportRewardClose(String placementId, String campaignId, String playTime, String offerId,
                                  String amount, String sessionId, String oldSessionId, String adType,
                                  boolean completed, boolean closed, boolean isIge, int showType, int videoType,
                                  String extra, String encodedExtra, String leadVideoFlag, String sdkStatus,
                                  String leadVideoReady, String isOnline) {
        // Sent with event "close"; the extra field is filled from encodedExtra.
        post(ApiUrls.viewedUrl(), report("event", "close", "placement_id", placementId, "campaign_id", campaignId,
                "play_time", playTime, "offer_id", offerId, "amount", amount, "session_id", sessionId,
                "old_session_id", oldSessionId, "ad_type", adType, "completed", completed, "closed", closed,
                "is_ige", isIge, "show_type", showType, "video_type", videoType, "extra", encodedExtra,
                "leadvideo_flag", leadVideoFlag, "sdk_status", sdkStatus, "leadvideo_ready", leadVideoReady,
                "is_online", isOnline));
    }

    public void onAdClose(String placementId, String campaignId, String playTime, String offerId, String amount,
                          String sessionId, String oldSessionId, String adType, boolean completed, boolean closed,
                          boolean isIge, int showType, int videoType, String extra, String encodedExtra,
                          String leadVideoFlag, String sdkStatus, String leadVideoReady, String isOnline) {
        reportRewardClose(placementId, campaignId, playTime, offerId, amount, sessionId, oldSessionId, adType,
                completed, closed, isIge, showType, videoType, extra, encodedExtra, leadVideoFlag, sdkStatus,
                leadVideoReady, isOnline);
    }

    public void reportEndCardRender(String placementId, String trackingKey, String offerId, String campaignId,
                                    String sessionId, String videoComplete, String videoIncomplete, int canReward,
                                    int videoType, String leadVideoFlag, String sdkStatus, String leadVideoReady,
                                    String isOnline) {
        // Shares the /viewed endpoint with the close report and is told apart by event "endcard";
        // canReward is sent as given.
        post(ApiUrls.viewedUrl(), report("event", "endcard", "placement_id", placementId, "uuid", trackingKey,
                "offer_id", offerId, "campaign_id", campaignId, "session_id", sessionId,
                "video_complete", videoComplete, "can_reward", canReward, "video_type", videoType,
                "leadvideo_flag", leadVideoFlag, "sdk_status", sdkStatus, "leadvideo_ready", leadVideoReady,
                "is_online", isOnline));
    }

    public void reportEndcardShow(String placementId, String trackingKey, String offerId, String campaignId,
                                  String sessionId, String videoComplete, String videoIncomplete, int canReward,
                                  int videoType, String leadVideoFlag, String sdkStatus, String leadVideoReady,
                                  String isOnline) {
        reportEndCardRender(placementId, trackingKey, offerId, campaignId, sessionId, videoComplete, videoIncomplete,
                canReward, videoType, leadVideoFlag, sdkStatus, leadVideoReady, isOnline);
    }

    public void reportCloseNoBonus(String placementId, String trackingKey, String offerId, String campaignId,
                                   String sessionId, int playTime, int videoType, String leadVideoFlag,
                                   String sdkStatus, String leadVideoReady, String isOnline) {
        // A third kind of event on /viewed, told apart by its event field.
        post(ApiUrls.viewedUrl(), report("event", "close_no_bonus", "placement_id", placementId,
                "uuid", trackingKey, "offer_id", offerId, "campaign_id", campaignId, "session_id", sessionId,
                "play_time", playTime, "video_type", videoType, "leadvideo_flag", leadVideoFlag,
                "sdk_status", sdkStatus, "leadvideo_ready", leadVideoReady, "is_online", isOnline));
    }

    public void onCloseClick(String placementId, String trackingKey, String offerId, String campaignId,
                             String sessionId, int playTime, int videoType, String leadVideoFlag, String sdkStatus,
                             String leadVideoReady, String isOnline) {
        reportCloseNoBonus(placementId, trackingKey, offerId, campaignId, sessionId, playTime, videoType,
                leadVideoFlag, sdkStatus, leadVideoReady, isOnline);
    }

    // ==================== clicks ====================

    /**
     * A click on an ad: reported as an event, then the landing page or store opens (the resolved
     * jump URL first, else the store URL, else the click URL).
     */
    public void handleAdClick(String subType, String placementId, String campaignId, String offerId, String clickUrl,
                              String appstoreUrl, int videoType, String clickArea, String jumpUrl, String adType,
                              boolean isIge, int showType, String sessionId, String oldSessionId, boolean flag,
                              String costTime, AdEventData data) {
        // The click is stored as an analytics event with action click, event type 2, status "1",
        // the click area as reason and the show type as type.
        reportEvent(placementId, sessionId, "click", 2, "1", clickArea, showType);
        // Example: an empty jumpUrl with a store URL opens the store URL; the click URL is used
        // only when both are empty.
        String url = !TextUtils.isEmpty(jumpUrl) ? jumpUrl : !TextUtils.isEmpty(appstoreUrl) ? appstoreUrl : clickUrl;
        if (!TextUtils.isEmpty(url) && context != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Required because the intent is started from the application context, not from an
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                // A URL that no app can handle, or that cannot be parsed, is only logged, and the
                // listener below is still called.
                SenLogger.e(TAG, "cannot open " + url + ": " + e);
            }
        }
        // Only show type 0 notifies the rewarded click listener; other show types record the event
        // without a callback.
        if (showType == 0) {
            listener.onRewardedAdClicked(placementId, offerId);
        }
    }

    public void onAdClick(String subType, String placementId, String campaignId, String offerId, String clickUrl,
                          String appstoreUrl, int videoType, String clickArea, String jumpUrl, String adType,
                          boolean isIge, int showType, String sessionId, String oldSessionId, boolean flag,
                          String costTime, AdEventData data) {
        handleAdClick(subType, placementId, campaignId, offerId, clickUrl, appstoreUrl, videoType, clickArea, jumpUrl,
                adType, isIge, showType, sessionId, oldSessionId, flag, costTime, data);
    }

    public void reportClickEvent(String subType, String placementId, String campaignId, String offerId,
                                 String clickUrl, String appstoreUrl, int videoType, String clickArea, String jumpUrl,
                                 String adType, boolean isIge, int showType, String sessionId, String oldSessionId,
                                 boolean flag, String costTime, AdEventData data) {
        handleAdClick(subType, placementId, campaignId, offerId, clickUrl, appstoreUrl, videoType, clickArea, jumpUrl,
                adType, isIge, showType, sessionId, oldSessionId, flag, costTime, data);
    }

    public void reportPlayIconClick(String playIconType, String placementId, String campaignId, String offerId,
                                    String clickUrl, String appstoreUrl, int videoType, String clickArea,
                                    String jumpUrl, String adType, boolean isIge, int showType, String sessionId,
                                    String oldSessionId, boolean flag, String costTime, AdEventData data) {
        handleAdClick(playIconType, placementId, campaignId, offerId, clickUrl, appstoreUrl, videoType, clickArea,
                jumpUrl, adType, isIge, showType, sessionId, oldSessionId, flag, costTime, data);
    }

    public void reportDownloadClick(String subType, String placementId, String campaignId, String offerId,
                                    String clickUrl, String appstoreUrl, int videoType, String clickArea,
                                    String jumpUrl, String adType, boolean isIge, int showType, String sessionId,
                                    String oldSessionId, boolean flag, String costTime, AdEventData data) {
        handleAdClick(subType, placementId, campaignId, offerId, clickUrl, appstoreUrl, videoType, clickArea, jumpUrl,
                adType, isIge, showType, sessionId, oldSessionId, flag, costTime, data);
    }

    /**
     * Fires the ad's click URL (flag "6" at the start, a percentage at the progress nodes) and
     * follows its redirects; the listener gets the final URL and the store URL.
     */
    public void followClickUrl(Activity activity, final String placementId, final String clickUrl,
                               final String appstoreUrl, String pkgName, final String progressFlag, boolean isIge,
                               int showType, int videoType, String sessionId, String oldSessionId,
                               final UrlListener urlListener) {
        // Queued behind pending reports on the single report thread, so resolution waits for them
        // and never blocks the caller.
        reporter.execute(new Runnable() {
            @Override
            public void run() {
                // An empty click URL skips the network and returns the store URL unchanged.
                String url = TextUtils.isEmpty(clickUrl) ? appstoreUrl : followRedirects(clickUrl);
                // The listener runs on the report thread, so any view updates it makes have to be
                // moved to the main thread.
                if (urlListener != null) {
                    urlListener.onUrlResult(url, appstoreUrl);
                }
            }
        });
    }

    public void reportImpression(Activity activity, String placementId, String clickUrl, String appstoreUrl,
                                 String pkgName, String progressFlag, boolean isIge, int showType, int videoType,
                                 String sessionId, String oldSessionId, UrlListener urlListener) {
        followClickUrl(activity, placementId, clickUrl, appstoreUrl, pkgName, progressFlag, isIge, showType,
                videoType, sessionId, oldSessionId, urlListener);
    }

    static String followRedirects(String url) {
        // At most five hops are followed, and only while the URL starts with http; a URL in any
        // other scheme is returned as reached.
        for (int i = 0; i < 5 && url != null && url.startsWith("http"); i++) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                // Redirects are followed by hand so that each Location can be read and the loop
                // can stop at a non-http target.
                conn.setInstanceFollowRedirects(false);
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                int code = conn.getResponseCode();
                String location = conn.getHeaderField("Location");
                conn.disconnect();
                // A non-3xx status, or a 3xx reply with no Location, ends the walk with the
                // current URL as the result.
                if (code < 300 || code >= 400 || location == null) {
                    break;
                }
                // An absolute Location (one that starts with a scheme) is used as it is; a
                // relative one such as /next is resolved against the current URL.
                url = location.matches("[a-zA-Z][a-zA-Z0-9+.-]*:.*") ? location : new URL(new URL(url), location).toString();
            } catch (Exception e) {
                // Any network error also ends the walk and returns the last URL reached, not null.
                break;
            }
        }
        return url;
    }

    /**
     * A tap on the PlayIcon: the offer manager shows the ad or opens the store.
     */
    public void onPlayIconClicked(String placementId, String playIconType) {
        // The uuid comes from AdHelper, using kind 2 and this placement id.
        offerManager.onPlacementClicked(placementId, AdHelper.getUuid(context, 2, placementId));
    }
}
