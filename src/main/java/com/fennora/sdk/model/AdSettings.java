/*
 * Holds the config's settings as plain values: setters take each value and getters return it,
 * several getters being second names over one field or fixed values. Every field not set keeps its
 * Java default (zero, false or null) unless it is declared with one, such as the intervals and
 * colours. Nothing here checks ranges or formats; values come back exactly as they were set.
 */
package com.fennora.sdk.model;

import android.text.TextUtils;

import com.fennora.sdk.sen.video.PlayerInfo;

import java.util.ArrayList;

/**
 * The settings of the config's data object (see AdConfig.parse). The screens read some values under
 * a second name; both names return the same field.
 */
public class AdSettings {
    private PlayerInfo playerInfo;
    private long playIconTime;
    private String imageExpiryTime;
    private int configPred;
    private int cacheSize;
    private int presetValue;
    private double offerPred;
    private int impFreq;
    private float impUnit;
    private boolean initSwitch;
    private String tgaKey;
    private String adUrl;
    private String crashUrl;
    private String tSwitchType;
    private boolean display;
    private boolean reportDataSwitch;
    private int endCloseTime;
    private String materialUrl;
    private String templateUrl;
    private String dataUrl;
    private int adInvalidTime;
    private String privacyText;
    private String anaPattern;
    private int timeoutLen;
    private String reward;
    private int storePlayIcon;
    private int storePlayBanner;
    private String controlLimit;
    private String headVideo;
    /**
     * Defaults kept when no setter is called: 60 for PlayIcon, 10 for PlayBanner, 20 for the wall
     * and 5 for rewarded.
     */
    private int playIconInterval = 60;
    private int playBannerInterval = 10;
    private int appwallInterval = 20;
    private int rewardInterval = 5;
    private int retryRequest;
    private CommentConfig commentConfig;
    private String plText;
    private int cutscenesType;
    /**
     * Default colours returned when no colour setter is called; a setter given null replaces them
     * with null, since no fallback is applied on read.
     */
    private String backColor = "#FFCD00";
    private String loadColor = "#FA0460";
    private String loadTextColor = "#FFFFFF";
    private String loadBorderColor = "#FFFFFF";
    private ArrayList<Double> cNodes;
    private ArrayList<String> dUrls;
    private int pingCount;
    private int scheduleCycle;

    /**
     * Only the player info is set here; every other value waits for its setter.
     */
    public AdSettings(PlayerInfo playerInfo) {
        this.playerInfo = playerInfo;
    }

    public PlayerInfo getPlayerInfo() {
        return playerInfo;
    }

    public void setPlayIconTime(long playIconTime) {
        this.playIconTime = playIconTime;
    }

    /**
     * Returns playIconTime under the name the screens read.
     */
    public long getPlayIconDelay() {
        return playIconTime;
    }

    public void setImageExpiryTime(String imageExpiryTime) {
        this.imageExpiryTime = imageExpiryTime;
    }

    /**
     * Returns imageExpiryTime as text, without parsing it.
     */
    public String getCoverExpireTime() {
        return imageExpiryTime;
    }

    public void setConfigPred(int configPred) {
        this.configPred = configPred;
    }

    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    /** cache_size (MB): the budget of the offer files loaded with a wall. */
    public String getCacheSizeLimit() {
        // Turns the int into text, e.g. 50 gives "50"; an unset size gives "0".
        return String.valueOf(cacheSize);
    }

    public String getCacheSizeExtra() {
        // Always "0", whatever the config holds.
        return "0";
    }

    /** Disk budgets (MB) of the offer cache, checked when an offer row is written. */
    public String getWebviewMaxSize() {
        // This and the app and PlayIcon budgets below all return cache_size, so one config value
        // sets all three limits.
        return String.valueOf(cacheSize);
    }

    public String getAppMaxSize() {
        return String.valueOf(cacheSize);
    }

    public String getPlayIconMaxSize() {
        return String.valueOf(cacheSize);
    }

    public String getLeadVideoMaxSize() {
        // Fixed at "10"; the lead video budget does not follow cache_size.
        return "10";
    }

    public void setPresetValue(int presetValue) {
        this.presetValue = presetValue;
    }

    public void setOfferPred(double offerPred) {
        this.offerPred = offerPred;
    }

    public void setImpFreq(int impFreq) {
        this.impFreq = impFreq;
    }

    public int getImpFreq() {
        return impFreq;
    }

    public void setImpUnit(float impUnit) {
        this.impUnit = impUnit;
    }

    public void setInitSwitch(boolean initSwitch) {
        this.initSwitch = initSwitch;
    }

    /**
     * AdHelper.isAvailable returns false while this is false.
     */
    public boolean isInitSwitch() {
        return initSwitch;
    }

    public void setTgaKey(String tgaKey) {
        this.tgaKey = tgaKey;
    }

    public String getTgaKey() {
        return tgaKey;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setCrashUrl(String crashUrl) {
        this.crashUrl = crashUrl;
    }

    public String getCrashUrl() {
        return crashUrl;
    }

    public void setTSwitchType(String tSwitchType) {
        this.tSwitchType = tSwitchType;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    public boolean isDisplay() {
        return display;
    }

    public void setReportDataSwitch(boolean reportDataSwitch) {
        this.reportDataSwitch = reportDataSwitch;
    }

    public boolean isReportDataSwitch() {
        return reportDataSwitch;
    }

    public void setEndCloseTime(int endCloseTime) {
        this.endCloseTime = endCloseTime;
    }

    /**
     * Shares endCloseTime with getEndcardCountDownDelay, so the close button delay and the end
     * card countdown always match.
     */
    public int getCloseButtonDelay() {
        return endCloseTime;
    }

    public int getEndcardCountDownDelay() {
        return endCloseTime;
    }

    public void setMaterialUrl(String materialUrl) {
        this.materialUrl = materialUrl;
    }

    public String getMaterialUrl() {
        return materialUrl;
    }

    public void setTemplateUrl(String templateUrl) {
        this.templateUrl = templateUrl;
    }

    public String getTemplateUrl() {
        return templateUrl;
    }

    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    public void setAdInvalidTime(int adInvalidTime) {
        this.adInvalidTime = adInvalidTime;
    }

    /** Seconds a loaded ad stays valid. */
    public int getShowInterval() {
        return adInvalidTime;
    }

    public void setPrivacyText(String privacyText) {
        this.privacyText = privacyText;
    }

    /**
     * Returns privacyText; whatever was set there comes back as the privacy URL, unchecked.
     */
    public String getPrivacyUrl() {
        return privacyText;
    }

    public void setAnaPattern(String anaPattern) {
        this.anaPattern = anaPattern;
    }

    public String getAnaPattern() {
        return anaPattern;
    }

    public void setTimeoutLen(int timeoutLen) {
        this.timeoutLen = timeoutLen;
    }

    /**
     * This and getNoAdTimeout both return timeoutLen, so one config value sets the auto close and
     * the no-ad timeout.
     */
    public int getAutoCloseSeconds() {
        return timeoutLen;
    }

    public int getNoAdTimeout() {
        return timeoutLen;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public void setStorePlayIcon(int storePlayIcon) {
        this.storePlayIcon = storePlayIcon;
    }

    public void setStorePlayBanner(int storePlayBanner) {
        this.storePlayBanner = storePlayBanner;
    }

    public void setControlLimit(String controlLimit) {
        this.controlLimit = controlLimit;
    }

    public void setHeadVideo(String headVideo) {
        this.headVideo = headVideo;
    }

    public void setPlayIconInterval(int playIconInterval) {
        this.playIconInterval = playIconInterval;
    }

    public void setPlayBannerInterval(int playBannerInterval) {
        this.playBannerInterval = playBannerInterval;
    }

    public void setAppwallInterval(int appwallInterval) {
        this.appwallInterval = appwallInterval;
    }

    public void setRewardInterval(int rewardInterval) {
        this.rewardInterval = rewardInterval;
    }

    public void setRetryRequest(int retryRequest) {
        this.retryRequest = retryRequest;
    }

    public void setCommentConfig(CommentConfig commentConfig) {
        this.commentConfig = commentConfig;
    }

    /**
     * The object given to setCommentConfig, or null when none was set.
     */
    public CommentConfig getCommentSetting() {
        return commentConfig;
    }

    public void setPlText(String plText) {
        this.plText = plText;
    }

    public String getDownloadText() {
        // Null and empty text both fall back to "Download"; any other text, even spaces, is
        // returned as set.
        return TextUtils.isEmpty(plText) ? "Download" : plText;
    }

    public void setCutscenesType(int cutscenesType) {
        this.cutscenesType = cutscenesType;
    }

    /**
     * Returns cutscenesType; 0 when no setter was called.
     */
    public int getTransType() {
        return cutscenesType;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    /**
     * The transition background and getMaskColor share backColor, default "#FFCD00".
     */
    public String getTransBgColor() {
        return backColor;
    }

    public String getMaskColor() {
        return backColor;
    }

    public void setLoadColor(String loadColor) {
        this.loadColor = loadColor;
    }

    public String getTransProgColor() {
        return loadColor;
    }

    public void setLoadTextColor(String loadTextColor) {
        this.loadTextColor = loadTextColor;
    }

    public String getLoadTextColor() {
        return loadTextColor;
    }

    public void setLoadBorderColor(String loadBorderColor) {
        this.loadBorderColor = loadBorderColor;
    }

    public String getLoadFrameColor() {
        return loadBorderColor;
    }

    public void setCNodes(ArrayList<Double> cNodes) {
        this.cNodes = cNodes;
    }

    /**
     * Returns the stored list itself, as getTimeNodes does, so a change through one is seen
     * through the other; null until setCNodes is called.
     */
    public ArrayList<Double> getProgressMilestones() {
        return cNodes;
    }

    public ArrayList<Double> getTimeNodes() {
        return cNodes;
    }

    public void setDUrls(ArrayList<String> dUrls) {
        this.dUrls = dUrls;
    }

    /**
     * The list as set, or null when never set.
     */
    public ArrayList<String> getDUrls() {
        return dUrls;
    }

    public void setPingCount(int pingCount) {
        this.pingCount = pingCount;
    }

    public int getPingCount() {
        return pingCount;
    }

    public void setScheduleCycle(int scheduleCycle) {
        this.scheduleCycle = scheduleCycle;
    }

    public int getScheduleCycle() {
        return scheduleCycle;
    }

    /** No config key shows the plus sign before the wall's reward amounts. */
    public boolean isShowPlusSign() {
        return false;
    }
}
