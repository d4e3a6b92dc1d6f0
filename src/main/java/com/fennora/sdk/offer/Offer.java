/*
 * Holds the data for one ad offer as a serializable bean. It covers the campaign identity, video
 * and endcard assets, wall and store display text, play-icon settings and reward rules. Most
 * setters store their argument as given. The setters for video, cover, icon, impression and click
 * links, and the constructor's resourceUrl, pass the value through resolveUrl, which turns a
 * relative path into an absolute one using the domain SenSdkCore reports once its config is ready.
 * Resolution happens only at set time, so a relative path set before config is ready stays
 * relative afterwards. Offers can nest through igeVideoList, and comment settings ride along in
 * commentBeanArrayList.
 */
package com.fennora.sdk.offer;

import android.text.TextUtils;

import com.fennora.sdk.model.CommentConfig;
import com.fennora.sdk.sen.SenSdkCore;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Declares no serialVersionUID, so Java derives one from the class structure. Adding, removing or
 * retyping members changes that value, and Offers serialized before the change then fail to
 * deserialize.
 */
public class Offer implements Serializable {
    /**
     * Values meant for offerType; nothing in this class checks that a stored type is one of them.
     */
    public static final int OFFER_TYPE_IGE_NO_VIDEO=0;
    public static final int OFFER_TYPE_IGE_VIDEO=1;
    public static final int OFFER_TYPE_VIDEO=2;
    /**
     * Shares the value 1 with OFFER_TYPE_IGE_VIDEO, so a comparison against either constant
     * matches the same offers.
     */
    public static final int OFFER_TYPE_IVE =1;
    public static final int OFFER_TYPE_IGE=3;
    public static final int OFFER_TYPE_IGE_HEADVIDEO = 5; //头视频

    /**
     * An int for offerType, while the two String constants below are compared against
     * playicon_type, which is kept as a String.
     */
    public static final int OFFER_TYPE_PLAY_ICON = 4;
    public static final String OFFER_TYPE_PLAY_ICON_IGE = "0";
    public static final String OFFER_TYPE_PLAY_ICON_GP = "1";
    /**
     * Initial value of offerType until the constructor or setOfferType assigns one.
     */
    public static final int OFFER_TYPE_UNKNOW=-1;

    /**
     * Has no access modifier, so classes in this package can read or replace the list directly
     * without going through the accessors. Java serialization will only write a non-null list if
     * every CommentConfig in it is itself serializable.
     */
    ArrayList<CommentConfig> commentBeanArrayList;  //评论置顶模块

    public String getIge_leadvideo_offline_url() {
        return ige_leadvideo_offline_url;
    }

    public void setIge_leadvideo_offline_url(String ige_leadvideo_offline_url) {
        this.ige_leadvideo_offline_url = ige_leadvideo_offline_url;
    }

    /**
     * Stored as given by its setter; unlike igeOfflineUrl, it never goes through resolveUrl, so a
     * relative path stays relative.
     */
    private String ige_leadvideo_offline_url;    //导量视频线下url

    public String getIge_leadvideo_md5() {
        return ige_leadvideo_md5;
    }

    public void setIge_leadvideo_md5(String ige_leadvideo_md5) {
        this.ige_leadvideo_md5 = ige_leadvideo_md5;
    }

    public String getIge_leadvideo_filesize() {
        return ige_leadvideo_filesize;
    }

    public void setIge_leadvideo_filesize(String ige_leadvideo_filesize) {
        this.ige_leadvideo_filesize = ige_leadvideo_filesize;
    }

    public String getIge_leadvideo_online_url() {
        return ige_leadvideo_online_url;
    }

    public void setIge_leadvideo_online_url(String ige_leadvideo_online_url) {
        this.ige_leadvideo_online_url = ige_leadvideo_online_url;
    }

    public String getIge_switch_scene() {
        return ige_switch_scene;
    }

    public void setIge_switch_scene(String ige_switch_scene) {
        this.ige_switch_scene = ige_switch_scene;
    }

    public String getIge_average_playtime() {
        return ige_average_playtime;
    }

    public void setIge_average_playtime(String ige_average_playtime) {
        this.ige_average_playtime = ige_average_playtime;
    }

    private String ige_leadvideo_md5;    //导量视频md5

    /**
     * Starts as the string "0" rather than null, so the getter returns a value even when the
     * server never sends a size.
     */
    private String ige_leadvideo_filesize = "0";    //导量视频filesize

    private String ige_leadvideo_online_url;    //导量视频线上url

    private String ige_switch_scene;    //视频场景

    private String ige_average_playtime;

    private int ige_leadvideo_flag;    //导量视频开关

    private String ige_small_cover;    //视频小封面url


    public int getIge_leadvideo_flag() {
        return ige_leadvideo_flag;
    }

    public void setIge_leadvideo_flag(int ige_leadvideo_flag) {
        this.ige_leadvideo_flag = ige_leadvideo_flag;
    }

    public String getIge_small_cover() {
        return ige_small_cover;
    }

    public void setIge_small_cover(String ige_small_cover) {
        this.ige_small_cover = ige_small_cover;
    }

    public ArrayList<CommentConfig> getCommentBeanArrayList() {
        return commentBeanArrayList;
    }

    public void setCommentBeanArrayList(ArrayList<CommentConfig> commentBeanArrayList) {
        this.commentBeanArrayList = commentBeanArrayList;
    }

    /**
     * Gives empty or null input back as "", and an input starting with "http" (which also covers
     * "https") unchanged. Otherwise it prefixes the SDK domain, adding a slash only when the
     * domain lacks one: domain "D/" with "v/a.mp4" gives "D/v/a.mp4", and domain "D" gives the
     * same. If config is not ready or the domain is empty, the input comes back untouched.
     */
    private String resolveUrl(String url) {
        if (TextUtils.isEmpty(url))
            return "";
        else if (url.startsWith("http")) {
            return url;
        } else if (SenSdkCore.getInstance().isConfigReady()) {
            String domain = SenSdkCore.getInstance().getDomain();
            if (!TextUtils.isEmpty(domain)) {
                if (domain.endsWith("/")) {
                    return domain + url;
                } else {
                    return domain + "/" + url;
                }
            }
        }
        return url;
    }

    /**
     * Collapses ori to two cases: 0 stays 0, and any other value, negatives included, gives 1 (ori
     * 2 yields 1, ori -1 yields 1).
     */
    public int getOriType(){
        return this.ori==0?0:1;
    }

    /**
     * Starts at 1, so the endcard counts as shown unless a setter clears it.
     */
    private int if_show_endcard = 1;    //是否展示创意页，1展示，0不展示

    public int getIf_show_endcard() {
        return if_show_endcard;
    }

    public void setIf_show_endcard(int if_show_endcard) {
        this.if_show_endcard = if_show_endcard;
    }

    public int getIgeVideoType() {
        return igeVideoType;
    }

    public void setIgeVideoType(int igeVideoType) {
        this.igeVideoType = igeVideoType;
    }

    public String getIgeOnlineUrl() {
        return igeOnlineUrl;
    }

    public void setIgeOnlineUrl(String igeOnlineUrl) {
        // A null or empty argument is stored as "", not null, because resolveUrl maps both to "".
        this.igeOnlineUrl = resolveUrl(igeOnlineUrl);
    }

    public String getIgeOfflineUrl() {
        return igeOfflineUrl;
    }

    public void setIgeOfflineUrl(String igeOfflineUrl) {
        this.igeOfflineUrl = resolveUrl(igeOfflineUrl);
    }

    public String getIgeVideoCoverUrl() {
        return igeVideoCoverUrl;
    }

    public void setIgeVideoCoverUrl(String igeVideoCoverUrl) {
        this.igeVideoCoverUrl = resolveUrl(igeVideoCoverUrl);
    }

    /**
     * Set by the constructor and setOnlineUrl without resolveUrl, unlike resourceUrl, which the
     * constructor resolves.
     */
    private String onlineUrl;

    public ArrayList<Offer> getIgeVideoList() {
        return igeVideoList;
    }

    /**
     * Keeps the caller's list object itself, so later changes made through the caller's reference
     * show up here too.
     */
    public void setIgeVideoList(ArrayList<Offer> igeVideoList) {
        this.igeVideoList = igeVideoList;
    }

    private String resourceUrl;
    private String version;
    private String campaignid;
    private String mdfive;

    private String adPkg;
    private String adCountry;
    private String adImpressionUrl;
    private String adClickUrl;

    private String adCurrencyAmount;
    private String adCurrencyUnit;

    private String wallIcon;
    private String wallIconName="";
    private String wallTitle;
    private String endcardDes;
    private String wallTips;
    private String wallRate;
    private String wallDownloads;
    private String endDownBtnText;
    private String endDownBtnBgColor;
    private String endDownBtnEdgeColor;
    private String wallCover;
    //视频使用数据
    private int paidCountTime;

    /**
     * Defaults to "0" for the same reason as ige_leadvideo_filesize: readers never see null unless
     * a setter stores null.
     */
    private String app_size = "0";

    private String final_url;

    public String getApp_size() {
        return app_size;
    }

    public void setApp_size(String app_size) {
        this.app_size = app_size;
    }

    public String getFinal_url() {
        return final_url;
    }

    public void setFinal_url(String final_url) {
        this.final_url = final_url;
    }

    public String getAppstore_url() {
        return appstore_url;
    }

    public void setAppstore_url(String appstore_url) {
        this.appstore_url = appstore_url;
    }

    private String appstore_url;

    public String getPkg_name() {
        return pkg_name;
    }

    public void setPkg_name(String pkg_name) {
        this.pkg_name = pkg_name;
    }

    public String getPlayicon_type() {
        return playicon_type;
    }

    public void setPlayicon_type(String playicon_type) {
        this.playicon_type = playicon_type;
    }

    private String pkg_name;
    /**
     * Compared with OFFER_TYPE_PLAY_ICON_IGE and OFFER_TYPE_PLAY_ICON_GP as strings, so a value
     * such as " 0" or an int would match neither.
     */
    private String playicon_type;//(0ige  1gp)

    private int trailTime;
    //视频激励配置
    private boolean iveIsRewardedByTimeOut=true;
    private boolean iveIsRewardedByLastState=true;
    private int ivePaidCount=15;


    //创意
    private String endcardUrl;
    private String endcardId;
    private String endcardMd5;

    private String endDownBtnTextColor;
    private String endShopPic;

    private String iconUrl;

    private String offerid;

    private String req_id;

    private String igeAddParams;

    //icon配置
    private String playiconObj;
    private String playicon_h5;
    private String playicon_version;
    private String playicon_md5;
    /**
     * Set independently of playicon_h5; nothing here keeps the local path in step with the remote
     * h5 value or its md5.
     */
    private String playicon_h5_localPath;
    private String playicon_video;
    private String playicon_w;
    private String playicon_h;
    private String playicon_angle;
    private String playicon_button_color;
    private String playicon_text_color;
    private String playicon_button_text;
    private String playicon_banner_text;

    private String playicon_if_close;
    private String playicon_close_delaytime;
    private String appname;
    private String appname_color;

    private String playicon_video_localPath;

    private String newSessionId;

    public String getNewSessionId() {
        return newSessionId;
    }

    public void setNewSessionId(String newSessionId) {
        this.newSessionId = newSessionId;
    }

    //视频url
    private String igeOnlineUrl="";
    private String igeOfflineUrl="";
    private String igeVideoCoverUrl="";
    /**
     * Defaults to 0 and is stored as given by its setter, with no check against the OFFER_TYPE
     * constants.
     */
    private int igeVideoType=0;


    private ArrayList<Offer> igeVideoList;


    /**
     * Has no raw getter; readers see it only through getOriType, which reduces it to 0 or 1.
     */
    private int ori;

    public void setOri(int ori) {
        this.ori = ori;
    }

    public String getOnlineUrl() {
        return onlineUrl;
    }

    public void setOnlineUrl(String onlineUrl) {
        this.onlineUrl = onlineUrl;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getCampaignid() {
        return campaignid;
    }

    public void setCampaignid(String campaignid) {
        this.campaignid = campaignid;
    }

    public String getMdfive() {
        return mdfive;
    }

    public void setMdfive(String mdfive) {
        this.mdfive = mdfive;
    }

    /**
     * Holds OFFER_TYPE_UNKNOW until assigned; the constructor always assigns it from offer_type.
     */
    private int offerType = OFFER_TYPE_UNKNOW;

    private String creativeid;

    public int getOfferType() {
        return offerType;
    }
    /**
     * Stores any int, including values that match none of the OFFER_TYPE constants.
     */
    public void setOfferType(int offerType) {
        this.offerType = offerType;
    }

    public String getCreativeid() {
        return creativeid;
    }

    public void setCreativeid(String creativeid) {
        this.creativeid = creativeid;
    }

    /**
     * Only resourceUrl is resolved here; onlineUrl and the identifiers are stored as passed. The
     * creativeId parameter fills the creativeid field. Calling resolveUrl this early means the
     * result depends on whether SenSdkCore config is ready at construction time.
     */
    public Offer(String campaignid,String resourceUrl,String version,String mdfive,int offer_type,String onlineUrl ,String creativeId) {
        this.resourceUrl = resolveUrl(resourceUrl);
        this.version = version;
        this.campaignid = campaignid;
        this.mdfive = mdfive;
        this.onlineUrl = onlineUrl;
        this.creativeid = creativeId;
        try {
            // No range check is done, so any offer_type value becomes the offer type as given.
            this.offerType = offer_type;
        }catch (Exception e){
            this.offerType = OFFER_TYPE_UNKNOW;
        }
    }

    public String getAdPkg() {
        return adPkg;
    }

    public void setAdPkg(String adPkg) {
        this.adPkg = adPkg;
    }

    public String getAdCountry() {
        return adCountry;
    }

    public void setAdCountry(String adCountry) {
        this.adCountry = adCountry;
    }

    public String getAdImpressionUrl() {
        return adImpressionUrl;
    }

    public void setAdImpressionUrl(String adImpressionUrl) {
        // Resolved at set time, so a relative tracking path becomes absolute only if SDK config
        // was ready when this setter ran.
        this.adImpressionUrl = resolveUrl(adImpressionUrl);
    }

    public String getAdClickUrl() {
        return adClickUrl;
    }

    public void setAdClickUrl(String adClickUrl) {
        // Same resolution as the impression link; null or empty input is stored as "".
        this.adClickUrl = resolveUrl(adClickUrl);
    }

    public String getAdCurrencyAmount() {
        return adCurrencyAmount;
    }

    public void setAdCurrencyAmount(String adCurrencyAmount) {
        this.adCurrencyAmount = adCurrencyAmount;
    }

    public String getAdCurrencyUnit() {
        return adCurrencyUnit;
    }

    public void setAdCurrencyUnit(String adCurrencyUnit) {
        this.adCurrencyUnit = adCurrencyUnit;
    }

    public String getWallIcon() {
        return wallIcon;
    }

    public void setWallIcon(String wallIcon) {
        // Resolved like the other image links; wallIconName beside it is stored raw and defaults
        // to "".
        this.wallIcon = resolveUrl(wallIcon);
    }

    public String getWallIconName() {
        return wallIconName;
    }

    public void setWallIconName(String wallIconName) {
        this.wallIconName = wallIconName;
    }

    public String getWallTitle() {
        return wallTitle;
    }

    public void setWallTitle(String wallTitle) {
        this.wallTitle = wallTitle;
    }

    public String getEndcardDes() {
        return endcardDes;
    }

    public void setEndcardDes(String endcardDes) {
        this.endcardDes = endcardDes;
    }

    public String getWallTips() {
        return wallTips;
    }

    public void setWallTips(String wallTips) {
        this.wallTips = wallTips;
    }

    public String getWallRate() {
        return wallRate;
    }

    public void setWallRate(String wallRate) {
        this.wallRate = wallRate;
    }

    public String getWallDownloads() {
        return wallDownloads;
    }

    public void setWallDownloads(String wallDownloads) {
        this.wallDownloads = wallDownloads;
    }

    public String getEndDownBtnText() {
        return endDownBtnText;
    }

    public void setEndDownBtnText(String endDownBtnText) {
        this.endDownBtnText = endDownBtnText;
    }

    public String getEndDownBtnBgColor() {
        return endDownBtnBgColor;
    }

    public void setEndDownBtnBgColor(String endDownBtnBgColor) {
        this.endDownBtnBgColor = endDownBtnBgColor;
    }

    public String getEndDownBtnEdgeColor() {
        return endDownBtnEdgeColor;
    }

    public void setEndDownBtnEdgeColor(String endDownBtnEdgeColor) {
        this.endDownBtnEdgeColor = endDownBtnEdgeColor;
    }

    public String getWallCover() {
        return wallCover;
    }

    public void setWallCover(String wallCover) {
        // Passes through resolveUrl, so a null cover is stored as "" rather than null.
        this.wallCover = resolveUrl(wallCover);
    }

    /**
     * An int with no initializer, so it reads 0 until set.
     */
    public int getPaidCountTime() {
        return paidCountTime;
    }

    public void setPaidCountTime(int paidCountTime) {
        this.paidCountTime = paidCountTime;
    }

    public int getTrailTime() {
        return trailTime;
    }

    public void setTrailTime(int trailTime) {
        this.trailTime = trailTime;
    }

    /**
     * Returns true unless explicitly cleared, because of the field initializer.
     */
    public boolean isIveIsRewardedByTimeOut() {
        return iveIsRewardedByTimeOut;
    }

    public void setIveIsRewardedByTimeOut(boolean iveIsRewardedByTimeOut) {
        this.iveIsRewardedByTimeOut = iveIsRewardedByTimeOut;
    }

    public boolean isIveIsRewardedByLastState() {
        return iveIsRewardedByLastState;
    }

    public void setIveIsRewardedByLastState(boolean iveIsRewardedByLastState) {
        this.iveIsRewardedByLastState = iveIsRewardedByLastState;
    }

    public int getIvePaidCount() {
        return ivePaidCount;
    }

    /**
     * Replaces the default of 15; no lower or upper bound is enforced.
     */
    public void setIvePaidCount(int ivePaidCount) {
        this.ivePaidCount = ivePaidCount;
    }

    public String getEndcardUrl() {
        return endcardUrl;
    }

    public void setEndcardUrl(String endcardUrl) {
        this.endcardUrl = endcardUrl;
    }

    public String getEndcardId() {
        return endcardId;
    }

    public void setEndcardId(String endcardId) {
        this.endcardId = endcardId;
    }

    public String getEndcardMd5() {
        return endcardMd5;
    }

    public void setEndcardMd5(String endcardMd5) {
        this.endcardMd5 = endcardMd5;
    }

    public String getEndDownBtnTextColor() {
        return endDownBtnTextColor;
    }

    public void setEndDownBtnTextColor(String endDownBtnTextColor) {
        this.endDownBtnTextColor = endDownBtnTextColor;
    }

    public String getEndShopPic() {
        return endShopPic;
    }

    public void setEndShopPic(String endShopPic) {
        this.endShopPic = endShopPic;
    }

    public String getOfferid() {
        return offerid;
    }

    public void setOfferid(String offerid) {
        this.offerid = offerid;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        // Goes through resolveUrl, while endShopPic and wallCover's neighbour fields such as
        // endcardUrl do not, so only some image fields accept relative paths.
        this.iconUrl = resolveUrl(iconUrl);
    }

    public String getReq_id() {
        return req_id;
    }

    public void setReq_id(String req_id) {
        this.req_id = req_id;
    }

    public String getIgeAddParams() {
        return igeAddParams;
    }

    public void setIgeAddParams(String igeAddParams) {
        // Stored exactly as received; any encoding or parsing is left to whoever reads it.
        this.igeAddParams = igeAddParams;
    }

    public String getPlayiconObj() {
        return playiconObj;
    }

    public void setPlayiconObj(String playiconObj) {
        this.playiconObj = playiconObj;
    }

    public String getPlayicon_h5() {
        return playicon_h5;
    }

    public void setPlayicon_h5(String playicon_h5) {
        this.playicon_h5 = playicon_h5;
    }

    public String getPlayicon_version() {
        return playicon_version;
    }

    public void setPlayicon_version(String playicon_version) {
        this.playicon_version = playicon_version;
    }

    public String getPlayicon_md5() {
        return playicon_md5;
    }

    public void setPlayicon_md5(String playicon_md5) {
        this.playicon_md5 = playicon_md5;
    }

    public String getPlayicon_h5_localPath() {
        return playicon_h5_localPath;
    }

    /**
     * Holds a local file location separate from playicon_h5; clearing one does not clear the
     * other.
     */
    public void setPlayicon_h5_localPath(String playicon_h5_localPath) {
        this.playicon_h5_localPath = playicon_h5_localPath;
    }

    public String getPlayicon_video() {
        return playicon_video;
    }

    public void setPlayicon_video(String playicon_video) {
        this.playicon_video = playicon_video;
    }

    public String getPlayicon_w() {
        return playicon_w;
    }

    public void setPlayicon_w(String playicon_w) {
        this.playicon_w = playicon_w;
    }

    public String getPlayicon_h() {
        return playicon_h;
    }

    public void setPlayicon_h(String playicon_h) {
        this.playicon_h = playicon_h;
    }

    public String getPlayicon_angle() {
        return playicon_angle;
    }

    public void setPlayicon_angle(String playicon_angle) {
        this.playicon_angle = playicon_angle;
    }

    public String getPlayicon_button_color() {
        return playicon_button_color;
    }

    public void setPlayicon_button_color(String playicon_button_color) {
        this.playicon_button_color = playicon_button_color;
    }

    public String getPlayicon_text_color() {
        return playicon_text_color;
    }

    public void setPlayicon_text_color(String playicon_text_color) {
        this.playicon_text_color = playicon_text_color;
    }

    public String getPlayicon_button_text() {
        return playicon_button_text;
    }

    public void setPlayicon_button_text(String playicon_button_text) {
        this.playicon_button_text = playicon_button_text;
    }

    public String getPlayicon_banner_text() {
        return playicon_banner_text;
    }

    public void setPlayicon_banner_text(String playicon_banner_text) {
        this.playicon_banner_text = playicon_banner_text;
    }

    public String getPlayicon_if_close() {
        return playicon_if_close;
    }

    public void setPlayicon_if_close(String playicon_if_close) {
        this.playicon_if_close = playicon_if_close;
    }

    public String getPlayicon_close_delaytime() {
        return playicon_close_delaytime;
    }

    public void setPlayicon_close_delaytime(String playicon_close_delaytime) {
        // Kept as a string; callers must parse it before using it as a delay.
        this.playicon_close_delaytime = playicon_close_delaytime;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getAppname_color() {
        return appname_color;
    }

    public void setAppname_color(String appname_color) {
        this.appname_color = appname_color;
    }

    public String getPlayicon_video_localPath() {
        return playicon_video_localPath;
    }

    /**
     * Starts as null, since the field has no initializer, until a local copy of playicon_video is
     * recorded here.
     */
    public void setPlayicon_video_localPath(String playicon_video_localPath) {
        this.playicon_video_localPath = playicon_video_localPath;
    }
}
