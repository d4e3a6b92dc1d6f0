/*
 * Holds the values of one ad error report, filled through a single long constructor and the
 * setters, and turns them into a JSONObject for upload in toJsonObj. Serialization adds values
 * read from the context at call time: the "ss" preference and an "ige_log" switch. That switch
 * decides whether ige_data, ige_exp and the IgeClientInfo timings are included.
 */
package com.fennora.sdk.events;

import android.content.Context;
import android.text.TextUtils;

import com.fennora.sdk.sen.AdHelper;
import com.fennora.sdk.utils.PingUtil;
import com.fennora.websdk.PrefsUtil;

import org.json.JSONObject;

/**
 * 错误消息
 */

public class ErrorData {
    private String campaignid;
    private String placementId;
    private long timeStamp;
    private String adType;
    private String reason;
    private String user;
    private String sessionid;
    private String addJson;
    private String uuid;
    /**
     * ige_data and ige_exp are serialized only when the ige_log switch equals 1.
     */
    String ige_data;
    String ige_exp;
    /***
     * 广告的 offer id
     */
    String offerid;
    /**
     * Serialized under the "reqid" key.
     */
    String oldSessionid;


    long preload_time;
    long broadcast_time;

    /***
     * 统计视频类型
     */
    int video_type;
    /***
     *统计广告是否是离线广告
     */
    int is_ol;
    /**
     * Written under the key "is_js_pl".
     */
    private String if_js_pl;//该广告是否js加载


    /***
     * dns 解析情况
     */
    boolean dnsResult;
    String dnsIPAddress;
    long d_value_time;


    /**
     * Written under the key "websdk_version".
     */
    String web_sdk_version;
    /***
     * 统计展示时,ping的时间
     */
    private String pingSucessTime;
    /***
     *新统计参数
     */
    private IgeClientInfo igeClientInfo;

    /***
     * 统计追加引导的视频类型
     */
    private String leadvideo_flag;
    /**
     * u9准备的广告视频
     **/
    private String lead_is_ol;
    /***
     * 获取的结果
     */
    private String leadvideo_result;

    /**
     * 首帧图的链接
     */
    private String first_frame;

    public String getIge_exp() {
        return ige_exp;
    }

    public void setIge_exp(String ige_exp) {
        this.ige_exp = ige_exp;
    }

    public String getLeadvideo_flag() {
        return leadvideo_flag;
    }

    public void setLeadvideo_flag(String leadvideo_flag) {
        this.leadvideo_flag = leadvideo_flag;
    }

    public String getLead_is_ol() {
        return lead_is_ol;
    }

    public void setLead_is_ol(String lead_is_ol) {
        this.lead_is_ol = lead_is_ol;
    }

    public String getLeadvideo_result() {
        return leadvideo_result;
    }

    public void setLeadvideo_result(String leadvideo_result) {
        this.leadvideo_result = leadvideo_result;
    }

    public String getAddJson() {
        return addJson;
    }

    // addJson 只通过构造方法赋值，此处不做修改
    public void setAddJson(String addJson) {
    }

    /**
     * Reads the same field as getDnsResult.
     */
    public boolean isDnsResult() {
        return dnsResult;
    }

    /**
     * Copies each argument into its field with no checks or defaults, so null strings pass
     * straight through to toJsonObj.
     */
    public ErrorData(String campaignid,
                     String placementId, long timeStamp, String adType,
                     String reason, String ige_data, String user, String sessionid,
                     String offerid, String oldSessionid, long preload_time, long broadcast_time,
                     int video_type, int is_ol, boolean dnsResult, String dnsIPAddress,
                     long d_value_time, String web_sdk_version, String pingSucessTime,
                     IgeClientInfo igeClientInfo, String addJson, String uuid,
                     String if_js_pl, String leadvideo_flag, String lead_is_ol,
                     String leadvideo_result, String first_frame, String ige_exp) {
        this.timeStamp = timeStamp;
        this.campaignid = campaignid;
        this.placementId = placementId;
        this.adType = adType;
        this.reason = reason;
        this.ige_data = ige_data;
        this.user = user;
        this.sessionid = sessionid;

        this.offerid = offerid;
        this.oldSessionid = oldSessionid;
        this.preload_time = preload_time;
        this.broadcast_time = broadcast_time;

        this.video_type = video_type;
        this.is_ol = is_ol;

        this.dnsResult = dnsResult;
        this.dnsIPAddress = dnsIPAddress;
        this.d_value_time = d_value_time;
        this.web_sdk_version = web_sdk_version;
        this.pingSucessTime = pingSucessTime;

        this.igeClientInfo = igeClientInfo;

        this.addJson = addJson;

        this.uuid = uuid;

        this.if_js_pl = if_js_pl;

        this.leadvideo_flag = leadvideo_flag;
        this.lead_is_ol = lead_is_ol;
        this.first_frame = first_frame;
        this.leadvideo_result = leadvideo_result;

        this.ige_exp = ige_exp;
    }

    /**
     * A null context yields an empty object, because the "ss" and ige_log lookups need it.
     */
    public JSONObject toJsonObj(Context context) {
        JSONObject jsonObject = new JSONObject();
        if (context == null) {
            return jsonObject;
        }
        // All puts share one try block: an exception stops the remaining puts, and the partly
        // filled object is still returned.
        try {

            // JSONObject.put with a null value removes the key, so any null string field is simply
            // absent from the output.
            jsonObject.put("placement_id", placementId);
            jsonObject.put("campaignid", campaignid);
            jsonObject.put("reason", reason);
            jsonObject.put("user_id", user);
            jsonObject.put("time_stamp", timeStamp);
            jsonObject.put("session_id", sessionid);

            jsonObject.put("offerid", offerid);
            jsonObject.put("preload_time", preload_time);
            jsonObject.put("broadcast_time", broadcast_time);

            // The key name comes from PingUtil.pingTag rather than a literal.
            jsonObject.put(PingUtil.pingTag, pingSucessTime);

            // Read fresh from preferences on each call, 0 when unset, and not stored in this
            // object.
            int ss = PrefsUtil.getInt2(context, "ss", 0);

            jsonObject.put("ss", ss);
            // ige_log = 1 上传信息，默认为0 不上传信息
            int igeLog = AdHelper.getIntValue(context,"ige_log", 0);
            // Only the exact value 1 enables the extra data; 0, the default, or any other value
            // leaves ige_data, ige_exp and the client timings out.
            if (igeLog == 1){
                // An empty ige_data is left out entirely, while ige_exp below is always written
                // when the switch is on.
                if (!TextUtils.isEmpty(ige_data)) {
                    jsonObject.put("ige_data", ige_data);
                }

                if (TextUtils.isEmpty(ige_exp)) {
                    // Turning null into an empty string keeps the key present, since putting null
                    // would drop it; the field itself is changed, so later getIge_exp calls see ""
                    // too.
                    ige_exp = "";
                }
                jsonObject.put("ige_exp",ige_exp);
            }


            // Only 0 and 1 are emitted; a video_type of 2 or -1, for example, leaves the key out.
            if (video_type == 1 || video_type == 0) {
                jsonObject.put("video_type", video_type);
            }
            // Unlike video_type, is_ol is written whatever its value.
            jsonObject.put("is_ol", is_ol);

            jsonObject.put("reqid", oldSessionid);

            // The boolean and long fields are always present, since they cannot be null.
            jsonObject.put("dns_result", dnsResult);
            jsonObject.put("dns_ip", dnsIPAddress);
            jsonObject.put("d_value_time", d_value_time);
            jsonObject.put("websdk_version", web_sdk_version);

            jsonObject.put("leadvideo_flag", addJson);
            jsonObject.put("uuid", uuid);

            // Needs both a non-null IgeClientInfo and the switch at 1; each timing is copied as
            // its getter returns it, under a short key.
            if (igeClientInfo != null && igeLog == 1) {
                jsonObject.put("clk_t", igeClientInfo.getClick_offer());
                jsonObject.put("view_appear_t", igeClientInfo.getView_appear());
                jsonObject.put("crt_w_t", igeClientInfo.getCreate_webview());
                jsonObject.put("lh5_bt", igeClientInfo.getLoad_h5_begin());
                jsonObject.put("lh5_et", igeClientInfo.getLoad_h5_end());
                jsonObject.put("init_w_bt", igeClientInfo.getInit_websdk_begin());
                jsonObject.put("init_w_et", igeClientInfo.getInit_websdk_end());
                jsonObject.put("init_w_flag", igeClientInfo.getInit_websdk_called());
                jsonObject.put("start_bt", igeClientInfo.getStart_websdk_begin());
                jsonObject.put("start_et", igeClientInfo.getStart_websdk_end());
                jsonObject.put("start_flag", igeClientInfo.getStart_websdk_called());
            }
            jsonObject.put("is_js_pl", if_js_pl);
            jsonObject.put("lead_is_ol", lead_is_ol);
            jsonObject.put("leadvideo_result", leadvideo_result);
            jsonObject.put("first_frame", first_frame);
        } catch (Exception e) {
            // Errors are only printed, so the caller cannot tell a partial object from a complete
            // one.
            e.printStackTrace();
        }
        return jsonObject;
    }

    public String getFirst_frame() {
        return first_frame;
    }

    public void setFirst_frame(String first_frame) {
        this.first_frame = first_frame;
    }

    public String getIf_js_pl() {
        return if_js_pl;
    }

    public void setIf_js_pl(String if_js_pl) {
        this.if_js_pl = if_js_pl;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public IgeClientInfo getIgeClientInfo() {
        return igeClientInfo;
    }

    public void setIgeClientInfo(IgeClientInfo igeClientInfo) {
        this.igeClientInfo = igeClientInfo;
    }

    public String getPingSucessTime() {
        return pingSucessTime;
    }

    public void setPingSucessTime(String pingSucessTime) {
        this.pingSucessTime = pingSucessTime;
    }

    public String getWeb_sdk_version() {
        return web_sdk_version;
    }

    public void setWeb_sdk_version(String web_sdk_version) {
        this.web_sdk_version = web_sdk_version;
    }

    public boolean getDnsResult() {
        return dnsResult;
    }

    public void setDnsResult(boolean dnsResult) {
        this.dnsResult = dnsResult;
    }

    public String getDnsIPAddress() {
        return dnsIPAddress;
    }

    public void setDnsIPAddress(String dnsIPAddress) {
        this.dnsIPAddress = dnsIPAddress;
    }

    public long getD_value_time() {
        return d_value_time;
    }

    public void setD_value_time(long d_value_time) {
        this.d_value_time = d_value_time;
    }

    public String getIge_data() {
        return ige_data;
    }

    public void setIge_data(String ige_data) {
        this.ige_data = ige_data;
    }

    public String getOfferid() {
        return offerid;
    }

    public void setOfferid(String offerid) {
        this.offerid = offerid;
    }

    public long getPreload_time() {
        return preload_time;
    }

    public void setPreload_time(long preload_time) {
        this.preload_time = preload_time;
    }

    /**
     * Always written to the JSON by toJsonObj as "is_ol".
     */
    public int getIs_ol() {
        return is_ol;
    }

    public void setIs_ol(int is_ol) {
        this.is_ol = is_ol;
    }

    /**
     * Only 0 or 1 reach the JSON; other values are kept here but not sent.
     */
    public int getVideo_type() {
        return video_type;
    }

    public void setVideo_type(int video_type) {
        this.video_type = video_type;
    }

    public String getCampaignid() {
        return campaignid;
    }

    public void setCampaignid(String campaignid) {
        this.campaignid = campaignid;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    /**
     * Sent as "time_stamp".
     */
    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * Sent as "user_id".
     */
    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Sent as "session_id", separate from the "reqid" value.
     */
    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public long getBroadcast_time() {
        return broadcast_time;
    }

    public void setBroadcast_time(long broadcast_time) {
        this.broadcast_time = broadcast_time;
    }

    /**
     * Returns the value toJsonObj sends as "reqid".
     */
    public String getOldSessionid() {
        return oldSessionid;
    }

    public void setOldSessionid(String oldSessionid) {
        this.oldSessionid = oldSessionid;
    }
}
