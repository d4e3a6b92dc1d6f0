/*
 * Holds one placement from the config: the constructor takes its id, type, offer types, switches,
 * wall type, delays and show cap, and setters add the wall animation and the PlayIcon style,
 * animation, H5, MD5, version and JSON afterward. Values are kept as given, with no checks.
 * CapLimiter.initPlacement keys the frequency by placement id, so two placements with the same id
 * overwrite each other's cap.
 */
package com.fennora.sdk.model;

/**
 * One entry of the config's pids list.
 */
public class Placement {
    private String placementId;
    private String type;
    private String offerTypes;
    private boolean enabled;
    private boolean showReward;
    private String wallType;
    private int countDownDelay;
    private int closeDelay;
    /**
     * May be null; CapLimiter then applies only its caller's limit and a daily window for this id.
     */
    private Frequency frequency;
    private int appwallAnimationType;
    private int playIconStyleType;
    private int playIconAnimation;
    private String playIconH5;
    private String playIconMd5;
    private String playIconVersion;
    private String playIconJson;

    /**
     * Fields outside these nine stay 0 or null until their setters run.
     */
    public Placement(String placementId, String type, String offerTypes, boolean enabled, boolean showReward,
                     String wallType, int countDownDelay, int closeDelay, Frequency frequency) {
        this.placementId = placementId;
        this.type = type;
        this.offerTypes = offerTypes;
        this.enabled = enabled;
        this.showReward = showReward;
        this.wallType = wallType;
        this.countDownDelay = countDownDelay;
        this.closeDelay = closeDelay;
        this.frequency = frequency;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getType() {
        return type;
    }

    public String getOfferTypes() {
        return offerTypes;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isShowReward() {
        return showReward;
    }

    /**
     * appwall_type: "5" is the video wall.
     */
    public String getWallType() {
        return wallType;
    }

    public int getCountDownDelay() {
        return countDownDelay;
    }

    public int getCloseDelay() {
        return closeDelay;
    }

    public Frequency getFrequency() {
        return frequency;
    }

    /**
     * The wall's coin animation type (appwall_animation_type).
     */
    public int getAdType() {
        // Returns appwallAnimationType, not the placement type, which getType holds.
        return appwallAnimationType;
    }

    public void setAppwallAnimationType(int appwallAnimationType) {
        this.appwallAnimationType = appwallAnimationType;
    }

    public int getPlayIconStyleType() {
        return playIconStyleType;
    }

    public void setPlayIconStyleType(int playIconStyleType) {
        this.playIconStyleType = playIconStyleType;
    }

    public int getPlayIconAnimation() {
        return playIconAnimation;
    }

    public void setPlayIconAnimation(int playIconAnimation) {
        this.playIconAnimation = playIconAnimation;
    }

    public String getPlayIconH5() {
        return playIconH5;
    }

    public void setPlayIconH5(String playIconH5) {
        this.playIconH5 = playIconH5;
    }

    /**
     * Kept as given; AdHelper stores a known MD5 per version separately under the playicon_md5_
     * prefix.
     */
    public String getPlayIconMd5() {
        return playIconMd5;
    }

    public void setPlayIconMd5(String playIconMd5) {
        this.playIconMd5 = playIconMd5;
    }

    public String getPlayIconVersion() {
        return playIconVersion;
    }

    public void setPlayIconVersion(String playIconVersion) {
        this.playIconVersion = playIconVersion;
    }

    /**
     * Returns the raw playIconJson string, unparsed; null until setPlayIconJson is called.
     */
    public String getPlayIconObj() {
        return playIconJson;
    }

    public void setPlayIconJson(String playIconJson) {
        this.playIconJson = playIconJson;
    }
}
