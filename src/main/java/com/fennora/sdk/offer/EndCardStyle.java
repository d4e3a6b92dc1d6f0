/*
 * Holds the look of an end card as plain mutable values: colours as hex strings, image and page
 * URLs, and display text. Every field except the image URL is stored and returned as given, with
 * no checks. The image URL is stored raw and resolved on each read against the SDK's resource base
 * URL. The currency icon getter goes through that same resolution step.
 */
package com.fennora.sdk.offer;

import android.text.TextUtils;

import com.fennora.sdk.sen.SenSdkCore;

/**
 * endcard 实体类
 *
 */

public class EndCardStyle {

    /**
     * Colour defaults are "#RRGGBB" strings, but setters accept any string, including null or
     * malformed values. Code that parses these values must handle bad input itself.
     */
    private String titleColor = "#132E61";//title text color
    private String bgColor = "#132E61";//bg light color
    /**
     * URL and text fields default to "" rather than null. A null still comes back out if a setter
     * stored one.
     */
    private String iconUrl = "";//logo pic url
    private String coverUrl = "";//bg pic url
    private String buttonColor = "#FFD635";//btn bg color
    private String endcardUrl="";//endcard url address
    /**
     * endShopPic, unlike imageUrl, is returned exactly as stored, with no base-URL prefix added.
     */
    private String endShopPic = "";
    private String endcardId="";   //endcardid

    //shop add params
    private String textColor = "#FFFFFF";
    private String downloadText = "No downloads , Earn";
    private String downloadBtnColor = "#132E61";
    private String downloadBtnEdgeColor = "#234582";
    private String downloadBtnTextColor = "#FFFFFF";
    private String maskColor = "#FFD635";
    private String gameTitle = "Merge Plane-test";
    private String gameDesc = "";
    private String descTextColor = "#FFFFFF";
    private String descBgColor = "#FFD635";
    private String clickUrl = "";
    private String imageUrl = "";
    private String subTextColor = "#666666";
    private String infoBackgroundColor = "#F6FCFF";
    private String buttonLoadedColor = "#666666";
    private String tipsColor = "#666666";
    private String amountColor = "#FFFFFF";

    public String getTitleColor() {
        return titleColor;
    }

    public String getInfoBackgroundColor() {
        return infoBackgroundColor;
    }

    public void setInfoBackgroundColor(String infoBackgroundColor) {
        this.infoBackgroundColor = infoBackgroundColor;
    }

    public String getButtonLoadedColor() {
        return buttonLoadedColor;
    }

    public void setButtonLoadedColor(String buttonLoadedColor) {
        this.buttonLoadedColor = buttonLoadedColor;
    }

    public String getTipsColor() {
        return tipsColor;
    }

    public void setTipsColor(String tipsColor) {
        this.tipsColor = tipsColor;
    }

    public String getAmountColor() {
        return amountColor;
    }

    public void setAmountColor(String amountColor) {
        this.amountColor = amountColor;
    }

    /**
     * The coin icon shown beside the reward amount.
     */
    public String getCurrencyIconUrl() {
        // Shares imageUrl and its resolution. Setting the image URL therefore also changes the
        // currency icon, and both return "" when nothing is set.
        return getImageUrl();
    }

    public String getSubTextColor() {
        return subTextColor;
    }

    public void setSubTextColor(String subTextColor) {
        this.subTextColor = subTextColor;
    }

    public void setTitleColor (String titleColor) {
        this.titleColor = titleColor;
    }


    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getButtonColor() {
        return buttonColor;
    }

    public void setButtonColor(String buttonColor) {
        this.buttonColor = buttonColor;
    }

    public void setEndcardUrl(String endcardUrl) {
        this.endcardUrl = endcardUrl;
    }

    public String getEndShopPic() {
        return endShopPic;
    }

    public void setEndShopPic(String endShopPic) {
        this.endShopPic = endShopPic;
    }

    public void setEndcardId(String endcardId) {
        this.endcardId = endcardId;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getDownloadText() {
        return downloadText;
    }

    public void setDownloadText(String downloadText) {
        this.downloadText = downloadText;
    }

    public String getDownloadBtnColor() {
        return downloadBtnColor;
    }

    public void setDownloadBtnColor(String downloadBtnColor) {
        this.downloadBtnColor = downloadBtnColor;
    }

    public String getDownloadBtnEdgeColor() {
        return downloadBtnEdgeColor;
    }

    public void setDownloadBtnEdgeColor(String downloadBtnEdgeColor) {
        this.downloadBtnEdgeColor = downloadBtnEdgeColor;
    }

    public String getDownloadBtnTextColor() {
        return downloadBtnTextColor;
    }

    public void setDownloadBtnTextColor(String downloadBtnTextColor) {
        this.downloadBtnTextColor = downloadBtnTextColor;
    }

    public String getMaskColor() {
        return maskColor;
    }

    public void setMaskColor(String maskColor) {
        this.maskColor = maskColor;
    }

    public String getGameTitle() {
        return gameTitle;
    }

    public void setGameTitle(String gameTitle) {
        this.gameTitle = gameTitle;
    }

    public void setGameDesc(String gameDesc) {
        this.gameDesc = gameDesc;
    }

    public String getDescTextColor() {
        return descTextColor;
    }

    public void setDescTextColor(String descTextColor) {
        this.descTextColor = descTextColor;
    }

    public void setDescBgColor(String descBgColor) {
        this.descBgColor = descBgColor;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getImageUrl() {
        // Resolution runs on every read, so the result depends on the SDK config at call time. The
        // same relative path reads back unchanged before the config is ready and prefixed once it
        // is ready.
        return resolveUrl(imageUrl);
    }

    public void setImageUrl(String imageUrl) {
        // Stored untouched; any base-URL prefix is added later, in getImageUrl.
        this.imageUrl = imageUrl;
    }

    // Relative paths are prefixed with the SDK's resource base url once the config is ready
    private String resolveUrl(String url){
        // Null or empty input gives "" rather than null, so callers of getImageUrl never get null.
        if(TextUtils.isEmpty(url))return "";
        // Any string beginning with "http" counts as absolute, which covers "https" as well. It is
        // returned unchanged.
        if(url.startsWith("http")){
            return url;
        }
        // A relative path read before the config is ready is returned as is.
        if(SenSdkCore.getInstance().isConfigReady()){
            String baseUrl = SenSdkCore.getInstance().getResourceBaseUrl();
            if(!TextUtils.isEmpty(baseUrl)){
                // A base "B/" with path "p.png" gives "B/p.png", and base "B" gives the same
                // result through the branch below. A leading slash on the path is kept, so "B/"
                // plus "/p.png" gives "B//p.png".
                if(baseUrl.endsWith("/")){
                    return baseUrl+url;
                }
                url = baseUrl+"/"+url;
            }
        }
        // With an empty base URL, the relative path comes back unchanged.
        return url;
    }

}
