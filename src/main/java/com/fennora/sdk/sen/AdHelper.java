/*
 * Groups static helpers shared by the SDK's screens and trackers. An in-memory map keeps one
 * random id per show type and placement, created on first request and replaced by reportShow; it
 * lives only as long as the process. All persisted values go into one private preferences file:
 * MD5s by prefix, CapLimiter's counters and window starts, download colours, and dialog texts
 * stored by index with built-in fallbacks.
 */
package com.fennora.sdk.sen;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;

import com.fennora.sdk.DeviceParams;
import com.fennora.sdk.environment.EnvironmentInfo;
import com.fennora.sdk.model.AdSettings;
import com.fennora.sdk.utils.EventTracker;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's small shared helpers: the availability gate, the id of the current show of each
 * placement, and the values that the config and the screens keep in one preferences file.
 */
public class AdHelper {
    private static final String PREFS = "sen_ad_helper";
    /**
     * Keyed as showType + "_" + placementId, e.g. "1_p7" for wall p7; a ConcurrentHashMap, so any
     * thread can read and write it.
     */
    private static final Map<String, String> showIds = new ConcurrentHashMap<>();
    /**
     * Index order must match getReturnDialogTexts: stored text i replaces default i only when it
     * is non-empty.
     */
    private static final String[] RETURN_DIALOG_TEXTS = {"Play the game to get %s %s!",
            "Leave now and you will not get the reward.", "Download", "Continue", "Quit"};
    private static final String[] NO_AD_DIALOG_TEXTS = {"The ad failed to load.",
            "Please try again later.", "Download"};

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * True once the SDK runs with a good config that switches it on, and the device is online.
     */
    public static boolean isAvailable(Context context) {
        // Config readiness is checked first because getConfig().getSettings() is only read once
        // that check passes.
        SenSdkCore core = SenSdkCore.getInstance();
        if (!core.isConfigReady()) {
            return false;
        }
        AdSettings settings = core.getConfig().getSettings();
        // A null context skips the network check, so only the config's init switch decides.
        return settings.isInitSwitch()
                && (context == null || EnvironmentInfo.getNetworkState(context) != EnvironmentInfo.NETWORK_NONE);
    }

    /**
     * The id of the current show of a placement (showType 0 rewarded, 1 wall, 2 PlayIcon), made at
     * the first ask and kept until reportShow sets another.
     */
    public static String getUuid(Context context, int showType, String placementId) {
        // Without reportShow, every call for the same type and placement returns the same id until
        // the process ends.
        String key = showType + "_" + placementId;
        String uuid = showIds.get(key);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            showIds.put(key, uuid);
        }
        return uuid;
    }

    /**
     * This and the next three helpers are other names for getUuid and will create an id if none
     * exists.
     */
    public static String getTrackingKey(Context context, int showType, String placementId) {
        return getUuid(context, showType, placementId);
    }

    public static String buildTrackingParams(Context context, int showType, String placementId) {
        return getUuid(context, showType, placementId);
    }

    public static String getReportInfo(Context context, int showType, String placementId) {
        return getUuid(context, showType, placementId);
    }

    public static String getClickTag(Context context, int showType, String placementId) {
        return getUuid(context, showType, placementId);
    }

    public static void reportShow(Context context, int showType, String placementId, String uuid) {
        // A null or empty uuid keeps the stored id, or makes a new one, so the report always
        // carries an id.
        if (!TextUtils.isEmpty(uuid)) {
            showIds.put(showType + "_" + placementId, uuid);
        }
        EventTracker.getInstance(context).reportShow(placementId, getUuid(context, showType, placementId));
    }

    /**
     * Gives e.g. {"uuid":"…","placement_id":"p1","show_type":0}; a JSON error is only logged, and
     * what was added so far is returned.
     */
    public static String buildRewardInfo(Context context, int showType, String placementId) {
        JSONObject info = new JSONObject();
        try {
            info.put("uuid", getUuid(context, showType, placementId));
            info.put("placement_id", placementId);
            info.put("show_type", showType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info.toString();
    }

    /**
     * The device parameters with the time, as the base of a listener event's log.
     */
    public static JSONObject createEventJson(boolean rewarded) {
        // The rewarded and timestamp keys are written into the object that getParams returns.
        JSONObject json = DeviceParams.getInstance().getParams();
        try {
            json.put("rewarded", rewarded);
            json.put("timestamp", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static String getStoredMd5(Context context, String version) {
        // Returns "" when no MD5 was saved for that version, so any non-empty MD5 compares unequal
        // to it.
        return prefs(context).getString("playicon_md5_" + version, "");
    }

    public static void savePlayIconMd5(Context context, String version, String md5) {
        prefs(context).edit().putString("playicon_md5_" + version, md5).apply();
    }

    public static String getStoredEndcardMd5(Context context, String endcardId) {
        return prefs(context).getString("endcard_md5_" + endcardId, "");
    }

    public static void saveEndcardMd5(Context context, String endcardId, String md5) {
        prefs(context).edit().putString("endcard_md5_" + endcardId, md5).apply();
    }

    public static String getStoredCoinMd5(Context context, String key) {
        return prefs(context).getString("coin_md5_" + key, "");
    }

    public static void saveCoinMd5(Context context, String key, String md5) {
        prefs(context).edit().putString("coin_md5_" + key, md5).apply();
    }

    /**
     * CapLimiter reads and writes its show counters through this and saveInt.
     */
    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static int getIntValue(Context context, String key, int defValue) {
        return getInt(context, key, defValue);
    }

    public static void saveInt(Context context, String key, int value) {
        // commit writes to disk before returning, unlike the apply used for texts and MD5s; both
        // update the in-memory values at once, so a following read sees the new value.
        prefs(context).edit().putInt(key, value).commit();
    }

    /**
     * Returns 0 when unset; CapLimiter takes a 0 window start as no window yet.
     */
    static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0);
    }

    static void saveLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }

    static String getString(Context context, String key) {
        // Returns null, not "", when the key is unset.
        return prefs(context).getString(key, null);
    }

    static void saveString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public static void saveJumpUrl(Context context, String url) {
        prefs(context).edit().putString("jump_url", url).apply();
    }

    public static void setDownloadColors(Context context, String textColor, String bgColor) {
        prefs(context).edit().putString("pl_text_col", textColor).putString("pl_text_bac_col", bgColor).apply();
    }

    /**
     * {text colour, background colour} of the download progress; "" when the config gave none.
     */
    public static String[] getDownloadButtonStyle(Context context) {
        SharedPreferences sp = prefs(context);
        // Order is {text, background}; getColorArray returns the same pair.
        return new String[]{sp.getString("pl_text_col", ""), sp.getString("pl_text_bac_col", "")};
    }

    public static String[] getColorArray(Context context) {
        return getDownloadButtonStyle(context);
    }

    public static void setPopUpTexts(Context context, String wordsUp, String wordsDown, String text,
                                     String buttonUp, String buttonDown) {
        // Stored as pop_up_0 to pop_up_4 in argument order, which is the index order
        // getReturnDialogTexts reads.
        saveTexts(context, "pop_up_", wordsUp, wordsDown, text, buttonUp, buttonDown);
    }

    /**
     * The return dialog's texts: [0] a format of the amount and unit, [1] message, [2] download,
     * [3] continue, [4] quit.
     */
    public static String[] getReturnDialogTexts(Context context) {
        // E.g. if pop_up_3 was saved empty, [3] falls back to "Continue".
        return loadTexts(context, "pop_up_", RETURN_DIALOG_TEXTS);
    }

    public static void setUnavailablePopUpTexts(Context context, String wordsUp, String wordsDown, String text) {
        // Three values for the three no-ad defaults, kept under unavailable_pop_up_0 to
        // unavailable_pop_up_2.
        saveTexts(context, "unavailable_pop_up_", wordsUp, wordsDown, text);
    }

    public static String[] getNoAdDialogTexts(Context context) {
        return loadTexts(context, "unavailable_pop_up_", NO_AD_DIALOG_TEXTS);
    }

    private static void saveTexts(Context context, String prefix, String... texts) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (int i = 0; i < texts.length; i++) {
            editor.putString(prefix + i, texts[i]);
        }
        editor.apply();
    }

    private static String[] loadTexts(Context context, String prefix, String[] defaults) {
        // The length follows the defaults, so stored keys beyond it are ignored and missing ones
        // fall back.
        String[] texts = new String[defaults.length];
        for (int i = 0; i < texts.length; i++) {
            String text = prefs(context).getString(prefix + i, "");
            texts[i] = TextUtils.isEmpty(text) ? defaults[i] : text;
        }
        return texts;
    }

    /**
     * Length in ms of the open and close transition of the ad screens.
     */
    public static int getAnimDuration(Context context) {
        // Fixed at 500 whatever the context.
        return 500;
    }

    public static int getTransitionDuration(Context context) {
        return getAnimDuration(context);
    }

    public static float dip2px(float dp) {
        // Uses the system display density, e.g. 8 dp at density 2.0 gives 16 px; the result is not
        // rounded.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static float dipToPx(float dp) {
        return dip2px(dp);
    }

    public static float dp2px(float dp) {
        return dip2px(dp);
    }
}
