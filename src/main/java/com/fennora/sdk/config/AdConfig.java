/*
 * Turns a JSON config string into a list of ad placements, a list of appwall coin entries and one
 * AdSettings object, and exposes them through getters. The constructor stores the context, parses
 * the raw text into a JSONObject, and then runs parse, which reads the "data" child. For every
 * missing key, parse fills in a built-in default. Along the way it pushes some values out to
 * PrefsUtil, AdHelper and CapLimiter. Callers should check isSuccess before trusting the result,
 * because parse swallows its own errors and can leave settings null.
 */
package com.fennora.sdk.config;

import android.content.Context;
import android.text.TextUtils;

import com.fennora.sdk.model.AdSettings;
import com.fennora.sdk.model.CommentConfig;
import com.fennora.sdk.model.Frequency;
import com.fennora.sdk.model.FrequencyUnit;
import com.fennora.sdk.model.Placement;
import com.fennora.sdk.model.ValueHolder;
import com.fennora.sdk.sen.AdHelper;
import com.fennora.sdk.sen.CapLimiter;
import com.fennora.sdk.sen.video.PlayerInfo;
import com.fennora.websdk.PrefsUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfig {
    private ArrayList<Placement> placements;
    private AdSettings settings;
    private Context context;
    /**
     * Holds the whole parsed response, including the outer "state"/"code" and "data" keys;
     * isSuccess and toString read it.
     */
    private JSONObject config;
    private String appId;
    private String channel;
    /**
     * Appwall coin entries built from the "data.appwall_ani" array, in array order.
     */
    private ArrayList<ValueHolder> appwallCoins;

    /**
     * The json may be empty, which parses as an empty object. The config then has no "data" key,
     * and isSuccess reports false.
     */
    public AdConfig(Context context, String appId, String channel,
                    String json) {
        // This must be set before parse runs, because parse and parsePlacement pass this field to
        // PrefsUtil and CapLimiter.
        this.context = context;
        placements = new ArrayList<Placement>();
        appwallCoins = new ArrayList<>();
        try {
            if (TextUtils.isEmpty(json)) {
                config = new JSONObject();
            } else {
                config = new JSONObject(json);
            }
            parse(context);
            // These are assigned after parse, and a null or empty id or channel is normalised to
            // "".
            this.appId = TextUtils.isEmpty(appId) ? "" : appId;
            this.channel = TextUtils.isEmpty(channel) ? "" : channel;
        } catch (JSONException e) {
            e.printStackTrace();
            reset();
        }
    }

    /**
     * Builds a copy in which the lists and the JSON tree are new objects, but the placements, coin
     * entries and settings are shared with the source.
     */
    public AdConfig(AdConfig adConfig) {
        try {
            context = adConfig.getContext();
            placements = new ArrayList<Placement>(adConfig.placements);
            appwallCoins = new ArrayList<>(adConfig.appwallCoins);
            // The JSON is deep-copied by serialising it and parsing it again, so later edits to
            // either tree do not affect the other.
            config = new JSONObject(adConfig.config.toString());
            appId = adConfig.appId;
            channel = adConfig.channel;
            // This is the same AdSettings instance as the source's, so a setter called through
            // either config affects both.
            settings = adConfig.getSettings();
        } catch (Exception ex) {
            ex.printStackTrace();
            reset();
        }
    }

    @Override
    public String toString() {
        return config.toString();
    }

    /**
     * config 正常
     */
    public boolean isSuccess() {
        // The config counts as usable only if a "state" or "code" key is present, a "data" key is
        // present, either "state" or "code" equals "1", and parse created settings. For example,
        // {"code":"1","data":{}} passes with all-default settings, while {"code":"0","data":{}}
        // fails.
        return null != config
                && (config.has("state") || config.has("code"))
                && config.has("data")
                && (TextUtils.equals(config.optString("state", ""), "1") || TextUtils
                .equals(config.optString("code", ""), "1")) && settings != null;
    }

    /**
     * Reads every setting from "data". Top-level values fall back to inline defaults; nested
     * objects such as store_config, comments and cutscenes are applied only when present, or else
     * replaced by fixed defaults.
     */
    private void parse(Context c) {
        try {
            // When "data" is missing, data is null and the next call throws a
            // NullPointerException. The catch at the end swallows it, and settings stays null.
            JSONObject data = optChild(config, "data");
            JSONObject playerInfoJson = optChild(data, "player");
            // Entries that are not JSON objects come back null from optJSONObject, and they are
            // skipped rather than added.
            JSONArray pids = data.optJSONArray("pids");
            if (null != pids) {
                for (int i = 0; i < pids.length(); i++) {
                    Placement placement = parsePlacement(data, pids.optJSONObject(i));
                    if (null != placement) {
                        placements.add(placement);
                    }
                }
            }

            // PlayerInfo is built only when a "player" object exists; otherwise AdSettings
            // receives null.
            PlayerInfo playerInfo = null;
            if (null != playerInfoJson) {
                playerInfo = new PlayerInfo();
                playerInfo.md5 = playerInfoJson.optString("player_md5", "");
                playerInfo.version = playerInfoJson.optInt("player_version", -1);
                playerInfo.url = playerInfoJson.optString("player_url", "");
            }
            String tga_key = data.optString("tga_key", "");
            String init_switch_type = data.optString(
                    "Init_switch_type", "1");
            String image_expiry_time = data.optString(
                    "imageExpiryTime", "604800");// 7天
            String adUrl = data.optString("ad_url", "http://ad.sdk-host.example/");
            String dataUrl = data.optString("data_url", "http://data.sdk-host.example/");
            String crashUrl = data.optString("c_url", "http://crash.sdk-host.example");
            String material_url = data.optString("material_url", "https://cdn.sdk-host.example/media/developer/android/");
            String template_url = data.optString("template_url", "http://cdn.sdk-host.example/media/sdk/template/");
            int conf_pred = data.optInt("config_pred", 4);
            double offer_pred = data.optDouble("offer_pred", 1.0);
            int ping_cout = data.optInt("ping_cout", 4);
            long play_time = data.optLong("playicon_time", 2000);
            int imp_freq = data.optInt("imp_freq", 2 * 10);
            int cache_size = data.optInt("cache_size", 2 * 10);
            int ad_inva_time = data.optInt("ad_inva_time", 3600);
            int end_close_time = data.optInt("end_close_time", 1);

            String imp_unit = data.optString("imp_unit", "4.0");
            String privacy_text = data.optString("privacy_text", "http://cdn.sdk-host.example/media/sdk/policy.html");
            String debug = data.optString("debug", "1");
            String t_switch_type = data.optString("t_switch_type", "1");
            boolean is_display = data.optBoolean("is_display", true);
            boolean report_data_switch = data.optBoolean("report_data_switch", true);
            String ana = data.optString(
                    "ana",
                    "((?:Headless)?(Chrome|chrome))(?:\\)?;?)(?:(?:[:/ ])([0-9A-Z.]+)|/(?:[A-Z]*))");
            float imp_unit_value = Float.parseFloat(imp_unit);
            JSONArray cNode = data.optJSONArray("c_node");
            JSONArray dUrls = data.optJSONArray("d_url");
            int scheduleCycle = data.optInt("schedule_cycle", 300);//5*60
            JSONObject ige = optChild(data, "ige");
            JSONObject store_Config = optChild(data, "store_config");
            JSONObject Interval_time = optChild(data, "Interval_time");
            JSONObject downlaod_col = optChild(data, "downlaod_col");

            JSONObject pop_up = optChild(data, "pop_up");
            JSONObject unavaiab_pop_up = optChild(data, "unavaiab_pop_up");
            JSONObject cutscenes = optChild(data, "cutscenes");

            JSONArray appwallCoinJsonArr = data.optJSONArray("appwall_ani");
            if (null != appwallCoinJsonArr) {
                for (int i = 0; i < appwallCoinJsonArr.length(); i++) {
                    ValueHolder valueHolder = parseAppwallCoin(data, appwallCoinJsonArr.optJSONObject(i));
                    if (null != valueHolder) {
                        appwallCoins.add(valueHolder);
                    }
                }
            }
            JSONObject comments = optChild(data, "comments");
            // Settings is created only at this point, so any exception before this line leaves it
            // null, and any exception after it leaves it partly filled.
            settings = new AdSettings(playerInfo);
            settings.setPlayIconTime(play_time);

            settings.setImageExpiryTime(image_expiry_time);
            settings.setConfigPred(conf_pred);
            settings.setCacheSize(cache_size);
            // This value is always 30 and is not read from the config.
            settings.setPresetValue(30);
            settings.setOfferPred(offer_pred);

            settings.setImpFreq(imp_freq);
            settings.setImpUnit(imp_unit_value);
            settings
                    .setInitSwitch(TextUtils.equals(init_switch_type, "1") ? true : false);
            settings.setTgaKey(tga_key);
            // The TGA key is also written to preferences under "tgaKey", so it outlives this
            // object.
            PrefsUtil.putString2(context, "tgaKey", tga_key);

            settings.setAdUrl(adUrl);

            settings.setCrashUrl(crashUrl);
            settings.setTSwitchType(t_switch_type);
            settings.setDisplay(is_display);
            settings.setReportDataSwitch(report_data_switch);

            settings.setEndCloseTime(end_close_time);
            settings.setMaterialUrl(material_url);
            settings.setTemplateUrl(template_url);
            settings.setDataUrl(dataUrl);
            settings.setAdInvalidTime(ad_inva_time);
            settings.setPrivacyText(privacy_text);
            settings.setAnaPattern(ana);
            settings.setTimeoutLen(data.optInt("timeout_len", 8));

            // When store_config is missing, the else branch applies the same values that optString
            // and optInt would have used as defaults.
            if (store_Config != null) {
                String reward = store_Config.optString("reward", "30");
                int play_icon = store_Config.optInt("playicon", 1);
                int playbanner = store_Config.optInt("playbanner", 1);
                String head_video = store_Config.optString("headVideo", "10");
                String control_limit = store_Config.optString("control_limit", "0");
                settings.setReward(reward);
                settings.setStorePlayIcon(play_icon);
                settings.setStorePlayBanner(playbanner);
                settings.setControlLimit(control_limit);
                settings.setHeadVideo(head_video);

            } else {//给默认值
                settings.setReward("30");
                settings.setStorePlayIcon(1);
                settings.setStorePlayBanner(1);
                settings.setControlLimit("0");
                settings.setHeadVideo("10");
            }

            // Unlike store_config, no interval setters run when "Interval_time" is absent, so
            // AdSettings keeps whatever values it started with.
            if (Interval_time != null) {
                int playicon_time = Interval_time.optInt("playicon_Interval_time", 60);
                int playbanner_time = Interval_time.optInt("playbanner_Interval_time", 10);
                int appwall_time = Interval_time.optInt("appwall_interval_time", 20);
                int isreward_time = Interval_time.optInt("reward_interval_time", 5);
                settings.setPlayIconInterval(playicon_time);
                settings.setPlayBannerInterval(playbanner_time);
                settings.setAppwallInterval(appwall_time);
                settings.setRewardInterval(isreward_time);
            }
            settings.setRetryRequest(data.optInt("retryRequest", 0));
            CommentConfig commentConfig = new CommentConfig();
            if (comments != null) {
                commentConfig.setCom_delay_time(comments.optString("com_delay_time", "3000"));
                commentConfig.setCom_show_time(comments.optString("com_show_time", "2500"));
                commentConfig.setCom_switch_time(comments.optString("com_switch_time", "2500"));
            } else {
                commentConfig.setCom_delay_time("3000");
                commentConfig.setCom_show_time("2500");
                commentConfig.setCom_switch_time("2500");
            }
            settings.setCommentConfig(commentConfig);
            if (ige != null) {
                settings.setPlText(ige.optString("pl_text"));
            }
            if (downlaod_col != null) {
                // Colours and pop-up texts are handed straight to AdHelper with the context
                // parameter rather than being stored in settings.
                AdHelper.setDownloadColors(c, downlaod_col.optString("pl_text_col"), downlaod_col.optString("pl_text_bac_col")); //设置下载中文本颜色和背景色
            }
            if (pop_up != null) {
                AdHelper.setPopUpTexts(c, pop_up.optString("marked_words_up"), pop_up.optString("marked_words_down"), pop_up.optString("marked_text"),
                        pop_up.optString("marked_button_up"), pop_up.optString("marked_button_down"));
            }
            if (unavaiab_pop_up != null) {
                AdHelper.setUnavailablePopUpTexts(c, unavaiab_pop_up.optString("unavaiab_marked_words_up"), unavaiab_pop_up.optString("unavaiab_marked_words_down"), unavaiab_pop_up.optString("unavaiab_marked_text"));
            }
            if (cutscenes != null) {
                settings.setCutscenesType(cutscenes.optInt("cutscenes_type", 0));
                settings.setBackColor(cutscenes.optString("back_color_value", "#FFCD00"));  // 背景颜色 #FFCD00
                settings.setLoadColor(cutscenes.optString("load_color_value", "#FA0460"));  //加载类型动画颜色 #FA0460
                settings.setLoadTextColor(cutscenes.optString("load_text_color_value", "#FFFFFF")); //加载类型文字的颜色 #FFFFFF
                settings.setLoadBorderColor(cutscenes.optString("load_border_color_value", "#FFFFFF"));  //动画边框颜色  #FFFFFF
            }

            // Each element goes through optDouble, so a non-numeric entry becomes NaN instead of
            // being dropped.
            if (cNode != null) {
                ArrayList<Double> cNodeList = new ArrayList<>();
                for (int i = 0; i < cNode.length(); i++) {
                    cNodeList.add(cNode.optDouble(i));
                }
                settings.setCNodes(cNodeList);
            }
            // Missing or null entries go through optString and are stored as "".
            if (dUrls != null) {
                ArrayList<String> dUrlList = new ArrayList<>();
                for (int i = 0; i < dUrls.length(); i++) {
                    dUrlList.add(dUrls.optString(i));
                }
                settings.setDUrls(dUrlList);
            }
            settings.setPingCount(ping_cout);
            settings.setScheduleCycle(scheduleCycle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one coin entry from its URL, MD5 and animation type, with the type defaulting to 0.
     * It returns null for a non-object element so the caller can skip it.
     */
    private ValueHolder parseAppwallCoin(JSONObject data, JSONObject appwallCoinJsonObject) {
        if (null != appwallCoinJsonObject) {
            String aniUrl = appwallCoinJsonObject.optString("appwall_coin_url");
            String aniMD5 = appwallCoinJsonObject.optString("appwall_coin_md5");
            int aniType = appwallCoinJsonObject.optInt("appwall_animation_type", 0);
            ValueHolder valueHolder = new ValueHolder();
            valueHolder.setAnimationType(aniType);
            valueHolder.setCoinUrl(aniUrl);
            valueHolder.setCoinMd5(aniMD5);
            return valueHolder;
        } else {
            return null;
        }
    }

    /**
     * Builds a Placement from one "pids" element. Missing keys fall back to defaults: enabled,
     * reward shown, a per-day unit, and 8 impressions. The placement is then registered with
     * CapLimiter.
     */
    private Placement parsePlacement(JSONObject data,
                                     JSONObject placementJsonObject) {
        Placement placement = null;
        if (null != placementJsonObject) {
            String pid_switch_type = placementJsonObject.optString(
                    "pid_switch_type", "1");
            String show_reward = placementJsonObject.optString("show_reward",
                    "1");
            String pid_unit = placementJsonObject.optString(
                    "pid_unit", FrequencyUnit.PER_DAY.value);
            int pid_freq = placementJsonObject.optInt("pid_freq",
                    2 * 4);
            String placement_id = placementJsonObject.optString("placement_id",
                    "");
            String pid_type = placementJsonObject.optString("pid_type", "");
            String appwall_type = placementJsonObject.optString("appwall_type",
                    "1");
            // Offer types come from the top-level "t_switch_type", so every placement gets the
            // same value.
            String offerTypes = data.optString(
                    "t_switch_type", "1");
            int close_delay_time = placementJsonObject.optInt("close_delay_time", 0);
            int wall_close_time = placementJsonObject.optInt("wall_close_time", 3);
            int appwall_animation_type = placementJsonObject.optInt("appwall_animation_type", 0);
            Frequency frequency = null;
            FrequencyUnit frequencyUnit = FrequencyUnit.PER_DAY;
            // Any unit other than the per-day value, including an unknown string, is treated as
            // per hour.
            if (TextUtils.equals(pid_unit, FrequencyUnit.PER_DAY.value)) {
                frequencyUnit = FrequencyUnit.PER_DAY;
            } else {
                frequencyUnit = FrequencyUnit.PER_HOUR;
            }
            frequency = buildFrequency(frequencyUnit, pid_freq);
            placement = new Placement(placement_id, pid_type,
                    offerTypes, TextUtils.equals(pid_switch_type, "1"),
                    TextUtils.equals(show_reward, "1"),
                    appwall_type,
                    close_delay_time, wall_close_time,
                    frequency);
            placement.setAppwallAnimationType(appwall_animation_type);
            JSONObject styles = new JSONObject();
            // Play-icon fields are applied only when pid_type is "3", a "playicon" object is
            // present, and the placement object has more than one key.
            if (TextUtils.equals(pid_type, "3")) {
                JSONObject play_icon = placementJsonObject.optJSONObject("playicon");
                if (play_icon != null && placementJsonObject.length() > 1) {
                    int play_icon_style_type = play_icon.optInt("play_icon_style_type", 1);
                    int animationType = play_icon.optInt("playicon_animation", 0);
                    String playicon_h5 = play_icon.optString("playicon_h5", "");
                    String playicon_md5 = play_icon.optString("playicon_md5", "");
                    String playicon_version = play_icon.optString("playicon_version", "");
                    placement.setPlayIconStyleType(play_icon_style_type);
                    placement.setPlayIconAnimation(animationType);
                    placement.setPlayIconH5(playicon_h5);
                    placement.setPlayIconMd5(playicon_md5);
                    placement.setPlayIconVersion(playicon_version);
                    placement.setPlayIconJson(play_icon.toString());
                }
            }
            if (null != frequency) {
                // Each parsed placement is passed to CapLimiter with the stored context, so
                // CapLimiter sees placements while parsing is still in progress.
                CapLimiter.initPlacement(context, placement);
            }
        }
        return placement;
    }

    /**
     * @desc 根据freq & frequencyUnit构建Frequency
     */
    private Frequency buildFrequency(FrequencyUnit frequencyUnit, int freq) {
        Frequency.FrequencyBuilder frequencyBuilder = new Frequency.FrequencyBuilder();
        frequencyBuilder.set(true, frequencyUnit, freq);
        return frequencyBuilder.build();
    }


    /**
     * This is a null-safe lookup that returns null when either the parent or a JSON-object value
     * under the key is missing.
     */
    private JSONObject optChild(JSONObject parent, String key) {
        JSONObject child = null;
        if (null != parent) {
            child = parent.optJSONObject(key);
        }
        return child;
    }

    private void reset() {
    }

    /**
     * This getter and the next four all return the same settings reference, which can be null if
     * parsing failed.
     */
    public AdSettings getSettings() {
        return settings;
    }

    public AdSettings getAdSettings() {
        return settings;
    }

    public AdSettings getConfig() {
        return settings;
    }

    public AdSettings getCacheSettings() {
        return settings;
    }

    public AdSettings getOfferwallSetting() {
        return settings;
    }

    /**
     * This method and getCoinH5List both return the internal list itself, so any change a caller
     * makes is visible to this config.
     */
    public ArrayList<ValueHolder> getAppwallCoins() {
        return appwallCoins;
    }

    public ArrayList<ValueHolder> getCoinH5List() {
        return appwallCoins;
    }

    public ArrayList<Placement> getPlacements() {
        return placements;
    }

    /**
     * The copy constructor uses this to read the source's context.
     */
    private Context getContext() {
        return context;
    }
}
