/*
 * Builds analytics events for ad and app actions, then stores them and triggers uploads. Each
 * report method starts from buildCommonProperties, which gathers device, app and network fields
 * from DeviceParams, EnvironmentInfo and SenSdkCore, adds its own keys, and passes the result to
 * trackEvent with an event name. trackEvent runs on a new thread. It wraps the properties in an
 * envelope with a distinct id, IP, type and UTC time, saves it through DataBaseStorage, and counts
 * it in a queue. Once the queue reaches flushThreshold, it asks SenSdkCore to upload pending
 * events. Every report method uses the application context stored by the first getInstance call,
 * so that call needs a non-null context.
 */
package com.fennora.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.fennora.sdk.DeviceParams;
import com.fennora.sdk.environment.EnvironmentInfo;
import com.fennora.sdk.environment.UuidProvider;
import com.fennora.sdk.events.DataBaseStorage;
import com.fennora.sdk.events.ThinkingEventData;
import com.fennora.sdk.ping.AsyncRunner;
import com.fennora.sdk.sen.SenSdkCore;
import com.fennora.websdk.PrefsUtil;
import com.fennora.websdk.cache.DeviceInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class EventTracker {
    private static String logTag = "ThinkingUtil";
    /**
     * Set only when the singleton is first created with a non-null context. Later getInstance
     * calls never change it, even when they pass a different context.
     */
    private static Context appContext = null;
    private static EventTracker instance = null;
    /**
     * Serializes the body of every trackEvent worker thread, so saving, enqueueing and the
     * threshold check with its clear happen as one step per event.
     */
    private Object lock = new Object();
    /**
     * Holds the last uuid given to reportAppwallRender and starts empty. The appwall and stay-time
     * methods that take no uuid parameter send this value instead.
     */
    private String uuid = "";
    /**
     * Counts events saved since the last flush. It stays null if creating the ObjectQueue throws
     * in the constructor; trackEvent then still saves each event but never triggers an upload.
     */
    private ObjectQueue eventQueue = null;
    /**
     * With 2, the first event leaves the queue at size 1 and causes no upload. The second brings
     * it to 2, which calls uploadPendingTga and empties the queue.
     */
    private int flushThreshold = 2;

    /**
     * The context argument is not kept here; getInstance stores its application context after
     * construction returns. Creating the singleton also asks SenSdkCore to upload pending events
     * through AsyncRunner instead of calling it inline.
     */
    private EventTracker(Context context)
    {
        try {
            eventQueue = new ObjectQueue();

            AsyncRunner.execute(new Runnable() {
                @Override
                public void run() {
                    SenSdkCore.getInstance().uploadPendingTga();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }catch (OutOfMemoryError error){
            error.printStackTrace();
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. A context passed after
     * the instance exists is ignored.
     */
    public static synchronized EventTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EventTracker(context);
            if(context != null) {
                appContext = context.getApplicationContext();
            }
        }
        return instance;
    }

    /**
     * Returns at once and does all the work on a newly started thread, so failures never reach the
     * caller. Events from concurrent calls are saved in the order their threads acquire lock, not
     * necessarily in call order.
     */
    public void trackEvent(final Context context, final String eventId, final JSONObject properties) {
        try {
            new Thread() {
                @Override
                public void run() {
                    synchronized (lock) {
                        try {
                            JSONObject event = new JSONObject();
                            // The distinct id comes from UuidProvider for the given context,
                            // independently of the user_id inside properties.
                            event.put("#distinct_id", UuidProvider.getTgaUuid(context));
                            // A null or empty client IP is sent as the literal "error", the same
                            // rule the ip property follows.
                            event.put("#ip", TextUtils.isEmpty(SenSdkCore.getClientIp()) ? "error" : SenSdkCore.getClientIp());
                            event.put("#type", "track");
                            // Read from preferences under PingUtil.pingTag, with "0" passed as the
                            // default.
                            event.put("#pst", PrefsUtil.getString2(context, PingUtil.pingTag, "0"));
                            // currentUtcTime returns an empty string when formatting throws, so
                            // #time can be empty.
                            event.put("#time", currentUtcTime().toString());
                            event.put("properties", properties);
                            ThinkingEventData data = new ThinkingEventData(eventId, event);
                            // Saved to the database before the queue is touched, so the event is
                            // stored even when the queue is null or the flush below is skipped.
                            DataBaseStorage.getInstance(context).saveTgaEvent(data);

                            if (eventQueue != null) {
                                eventQueue.enqueue(data);
                            }

                            // Only the thread whose enqueue brings the count to flushThreshold
                            // triggers the upload. Because this runs under lock, no other event
                            // can be enqueued between the size check and the clear.
                            if (eventQueue != null && !eventQueue.isEmpty() && eventQueue.size()
                                    >= flushThreshold){

                                // Called on this worker thread while lock is held, so other
                                // tracked events wait until it returns.
                                SenSdkCore.getInstance().uploadPendingTga();

                                eventQueue.clear();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        }catch (Exception e){
            e.printStackTrace();
        }catch (OutOfMemoryError error){
            error.printStackTrace();
        }
    }


    /**
     * Every put runs inside one try, so an exception stops filling at that point and the partly
     * filled object is still returned. A null context, for example, throws at #app_version and
     * leaves only the keys before it. A null value from DeviceParams removes that key, since
     * JSONObject.put with null removes.
     */
    public JSONObject buildCommonProperties(Context context) {
        JSONObject properties = new JSONObject();
        try {
            SenLogger.d(logTag, " ip  ipaddress ==  " + SenSdkCore.getClientIp());
            properties.put("token", DeviceParams.getInstance().get("token"));
            properties.put("gaid", DeviceParams.getInstance().get("gaid"));
            properties.put("aid", DeviceParams.getInstance().get("aid"));
            properties.put("#os", "Android");
            properties.put("#os_version", DeviceParams.getInstance().get("osv"));
            properties.put("#device_model", DeviceParams.getInstance().get("model"));
            properties.put("#manufacturer", DeviceParams.getInstance().get("make"));
            properties.put("#device_id", DeviceParams.getInstance().get("aid"));
            properties.put("#screen_width", DeviceParams.getInstance().get("w"));
            properties.put("#screen_height", DeviceParams.getInstance().get("h"));
            properties.put("#app_version", DeviceInfo.getAppVersionName(context, context.getPackageName()));

            properties.put("#lib", "Android");
            // This and sen_version below carry the same SDK version in two forms;
            // reportAppwallClickArea repeats the plain form, so all three must change together.
            properties.put("#lib_version", "sen_version_1.1.5.2.2");
            properties.put("#network_type", EnvironmentInfo.getNetworkType(context));
            properties.put("#carrier", EnvironmentInfo.getCarrier(context));

            properties.put("platform", "Android");
            properties.put("pkg_name", context.getPackageName());
            properties.put("app_version", DeviceInfo.getAppVersionName(context, context.getPackageName()));
            properties.put("sen_version", "1.1.5.2.2");
            properties.put("ip", TextUtils.isEmpty(SenSdkCore.getClientIp())?"error":SenSdkCore.getClientIp());
            String userId = SenSdkCore.getInstance().getUserId();
            // When SenSdkCore has no user id yet, the cached uuid becomes the user id and is
            // written back to SenSdkCore and DeviceParams. Later calls then skip this branch and
            // reuse it.
            if (TextUtils.isEmpty(userId)) {

                userId = UuidProvider.getCachedUuid(context);

                SenSdkCore.getInstance().setUserId(userId);
                // The "" + prefix stores a null uuid as the string "null" in DeviceParams, while
                // the user_id property below is left out, because putting null removes the key.
                DeviceParams.getInstance().put("user_id", "" + userId);
            }
            properties.put("user_id", userId);
        }catch (Exception e){
            e.printStackTrace();
        }
        return properties;
    }

    /**
     * Takes no context, so it depends on appContext from the first getInstance call. reportDau and
     * reportServerDau differ from it only in event name.
     */
    public void reportDnu(){
        try {
            JSONObject properties = buildCommonProperties(appContext);
            trackEvent(appContext,"dnu",properties);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void reportDau(){
        try {
            JSONObject properties = buildCommonProperties(appContext);
            trackEvent(appContext,"dau",properties);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void reportServerDau(){
        try {
            JSONObject properties = buildCommonProperties(appContext);
            trackEvent(appContext,"server_dau",properties);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Gathers the common properties on its own thread before trackEvent starts another, so the
     * caller does not wait for them. Apart from reportIbImpFail, the other report methods gather
     * on the calling thread.
     */
    public void reportPreload(final String pid){

        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject properties = buildCommonProperties(appContext);
                try {
                    properties.put("pid",pid);
                    trackEvent(appContext,"preload",properties);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * This uuid is only sent as a property; it does not update the uuid field used by the appwall
     * methods.
     */
    public void reportShow(final String pid, final String uuid){

        JSONObject properties = buildCommonProperties(appContext);
        try {
            properties.put("pid",pid);
            properties.put("uuid",uuid);
            trackEvent(appContext,"show",properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reportPreloadSuccess(final String pid, final int offerNum){

        JSONObject properties = buildCommonProperties(appContext);
        try {
            properties.put("pid",pid);
            properties.put("offer_num",offerNum);
            trackEvent(appContext,"preload_suc",properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * response_time is sent exactly as passed. The success and fail reports for appwall, rewarded
     * and playicon all share this shape and differ only in event name.
     */
    public void reportAppwallSuccess(final String pid, final long time){

        JSONObject properties = buildCommonProperties(appContext);
        try {
            properties.put("pid",pid);
            properties.put("response_time",time);
            trackEvent(appContext,"get_appwall_suc",properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reportAppwallFail(final String pid, final long time){

        JSONObject properties = buildCommonProperties(appContext);
        try {
            properties.put("pid",pid);
            properties.put("response_time",time);
            trackEvent(appContext,"get_appwall_fail",properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reportRewardedSuccess(final String pid, final long time){

        JSONObject properties = buildCommonProperties(appContext);
        try {
            properties.put("pid",pid);
            properties.put("response_time",time);
            trackEvent(appContext,"get_rewarded_suc",properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reportRewardedFail(final String pid, final long time){

        JSONObject properties = buildCommonProperties(appContext);
        try {
            properties.put("pid",pid);
            properties.put("response_time",time);
            trackEvent(appContext,"get_rewarded_fail",properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reportPlayiconSuccess(final String pid, final long time){

        JSONObject properties = buildCommonProperties(appContext);
        try {
            properties.put("pid",pid);
            properties.put("response_time",time);
            trackEvent(appContext,"get_playicon_suc",properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reportPlayiconFail(final String pid, final long time){

        JSONObject properties = buildCommonProperties(appContext);
        try {
            properties.put("pid",pid);
            properties.put("response_time",time);
            trackEvent(appContext,"get_playicon_fail",properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reportPlayiconStayTime(final String pid, final String uuid,final long time){

        JSONObject properties = buildCommonProperties(appContext);
        try {
            properties.put("uuid",uuid);
            properties.put("pid",pid);
            properties.put("stay_time",time);
            trackEvent(appContext,"playicon_stay_time",properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores uuid in the field before building the event. Every later appwall method without a
     * uuid parameter then reports this render's uuid until the next render.
     */
    public void reportAppwallRender(final String pid, final String uuid, final String appwallType,final int code){
        this.uuid = uuid;
        JSONObject properties = buildCommonProperties(appContext);
        try {
            properties.put("uuid",uuid);
            properties.put("pid",pid);
            properties.put("appwall_type",appwallType);
            properties.put("animation",code);
            trackEvent(appContext,"appwall_render",properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reportAppwallShowFail(final String pid, final String uuid,final int code){

        JSONObject properties = buildCommonProperties(appContext);
        try {
            properties.put("uuid",uuid);
            properties.put("code",code);
            properties.put("pid",pid);
            trackEvent(appContext,"appwall_show_fail",properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the uuid field set by the last reportAppwallRender, or an empty string if none has
     * run.
     */
    public void reportAppwallFirstNum(final String pid, final int offerNum){

        JSONObject properties = buildCommonProperties(appContext);
        try {
            properties.put("uuid",uuid);
            properties.put("pid",pid);
            properties.put("first_num",offerNum);
            trackEvent(appContext,"appwall_first_num",properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reportAppwallSlide(final String pid, final int slideNum){

        JSONObject properties = buildCommonProperties(appContext);
        try {
            properties.put("uuid",uuid);
            properties.put("pid",pid);
            properties.put("slideNum",slideNum);
            trackEvent(appContext,"appwall_slide",properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reportAppwallFirstClickNum(final String pid, final int offerNum){

        JSONObject properties = buildCommonProperties(appContext);
        try {
            properties.put("uuid",uuid);
            properties.put("pid",pid);
            properties.put("offer_num",offerNum);
            trackEvent(appContext,"appwall_firstclick_num",properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reportAppwallClosedNo(final String pid){

        JSONObject properties = buildCommonProperties(appContext);
        try {
            properties.put("uuid",uuid);
            properties.put("pid",pid);
            trackEvent(appContext,"appwall_closed_no",properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * offerNum goes out under click_num here, whereas reportAppwallFirstClickNum sends it as
     * offer_num.
     */
    public void reportAppwallClick(final String pid, final int offerNum){

        JSONObject properties = buildCommonProperties(appContext);
        try {
            properties.put("uuid",uuid);
            properties.put("click_num",offerNum);
            properties.put("pid",pid);
            trackEvent(appContext,"appwall_click",properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reportAppwallClickEvent(final String pid, final String uuid, final String sessionId){

        JSONObject properties = buildCommonProperties(appContext);
        try {
            properties.put("uuid",uuid);
            properties.put("pid",pid);
            properties.put("session_id",sessionId);
            trackEvent(appContext,"appwallclick",properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * sen_version is put again with the same value buildCommonProperties already set, so the sent
     * object is unchanged by it.
     */
    public void reportAppwallClickArea(final String type, final String offerId){

        JSONObject properties = buildCommonProperties(appContext);
        try {
            properties.put("uuid",uuid);
            properties.put("area_type",type);
            properties.put("offerid",offerId);
            properties.put("sen_version","1.1.5.2.2");
            trackEvent(appContext,"appwall_click_area",properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Both the property key and the event name use the spelling viewd.
     */
    public void reportAppwallViewedNum(final int num){

        JSONObject properties = buildCommonProperties(appContext);
        try {
            properties.put("uuid",uuid);
            properties.put("viewd_num",num);
            trackEvent(appContext,"appwall_viewd_num",properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reportPidStayTime(final String pid, final long time){

        JSONObject properties = buildCommonProperties(appContext);
        try {
            properties.put("uuid",uuid);
            properties.put("stay_time",time);
            properties.put("pid",pid);
            trackEvent(appContext,"pid_stay_time",properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reportIbImp(final String pid, final String uuid){

        JSONObject properties = buildCommonProperties(appContext);
        try {
            properties.put("uuid",uuid);
            properties.put("pid",pid);
            trackEvent(appContext,"ibimp",properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The whole event, including the common properties, is built on a new thread, so this returns
     * before any of it is gathered.
     */
    public void reportIbImpFail(final String pid, final String uuid,final int code){

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject properties = buildCommonProperties(appContext);
                    properties.put("uuid",uuid);
                    properties.put("code", code);
                    properties.put("pid",pid);
                    trackEvent(appContext,"ibimp_fail",properties);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * clickNum is sent under the key flag as an int, while reportClick sends a string flag under
     * the same key.
     */
    public void reportIbClick(final String pid, final String uuid, final String sessionId, final int clickNum){

        JSONObject properties = buildCommonProperties(appContext);
        try {
            properties.put("uuid",uuid);
            properties.put("session_id",sessionId);
            properties.put("flag",clickNum);
            properties.put("pid",pid);
            trackEvent(appContext,"ibclick",properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reportImpression(final String pid, final String uuid, final String offerid,
                                 final String creativeType, final long preloadTime, final String sessionId, final int videoType, final int connectionType){
        JSONObject properties = buildCommonProperties(appContext);
        try {
            properties.put("uuid",uuid);
            properties.put("pid",pid);
            properties.put("offerid",offerid);
            // video_type is included only for 0 or 1; any other value, such as 2 or -1, leaves the
            // key out. The interrupt, bonus, no-bonus, broadcast, click and comment-closed reports
            // apply the same rule.
            if(videoType == 1 || videoType == 0) {
                properties.put("video_type", videoType);
            }
            properties.put("creative_type",creativeType);
            properties.put("preload_time",preloadTime);
            properties.put("session_id",sessionId);
            properties.put("connection_type",connectionType);
            trackEvent(appContext,"impressions",properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reportInterrupt(final String pid, final String uuid, final String offerid,
                                final String creativeType, final String sessionId, final String reason,
                                final long preloadTime, final long timeStamp, final int videoType, final int connectionType){
        JSONObject properties = buildCommonProperties(appContext);
        try {
            properties.put("uuid",uuid);
            properties.put("pid",pid);
            properties.put("offerid",offerid);
            if(videoType == 1 || videoType == 0) {
                properties.put("video_type", videoType);
            }
            properties.put("creative_type",creativeType);
            properties.put("preload_time",preloadTime);
            properties.put("time_stamp",timeStamp);
            properties.put("reason",reason);
            properties.put("session_id",sessionId);
            properties.put("connection_type",connectionType);
            trackEvent(appContext,"interuppts",properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reportOfferBonus(final String pid, final String uuid, final String offerid,
                                 final String creativeType, final String bonus, final String sessionId,final int videoType){
        JSONObject properties = buildCommonProperties(appContext);
        try {
            properties.put("uuid",uuid);
            properties.put("pid",pid);
            properties.put("offerid",offerid);
            if(videoType == 1 || videoType == 0) {
                properties.put("video_type", videoType);
            }
            properties.put("creative_type",creativeType);
            properties.put("currenyc_amount",bonus);
            properties.put("session_id",sessionId);
            trackEvent(appContext,"offer_bonus",properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Here buildCommonProperties sits inside the try, but since it catches its own exceptions the
     * outcome matches the other report methods.
     */
    public void reportOfferNoBonus(final String pid, final String uuid, final String offerid,
                                   final String creativeType, final int videoType, final String sessionId){
        try {
            JSONObject properties = buildCommonProperties(appContext);
            properties.put("uuid",uuid);
            properties.put("pid",pid);
            properties.put("offerid",offerid);
            if(videoType == 1 || videoType == 0) {
                properties.put("video_type", videoType);
            }
            properties.put("creative_type",creativeType);
            properties.put("session_id",sessionId);
            trackEvent(appContext,"offer_no_bouns",properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void reportBroadcastTime(final String pid, final String uuid, final String offerid,final int connectionType,
                                    final String creativeType, final int videoType, final String sessionId,final long broadcastingTime,
                                    final int autoClosed){
        JSONObject properties = buildCommonProperties(appContext);
        try {
            properties.put("uuid",uuid);
            properties.put("pid",pid);
            properties.put("offerid",offerid);
            properties.put("creative_type",creativeType);
            if(videoType == 1 || videoType == 0) {
                properties.put("video_type", videoType);
            }
            properties.put("broadcast_time",broadcastingTime);
            properties.put("connection_type",connectionType);
            properties.put("session_id",sessionId);
            // autoClosed goes out under the key is_bouns.
            properties.put("is_bouns",autoClosed);
            trackEvent(appContext,"broadcast_time",properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reportClick(final String pid, final String uuid, final String offerid,final int connectionType,
                                    final String creativeType, final int videoType, final String sessionId,final String flag){
        JSONObject properties = buildCommonProperties(appContext);
        try {
            properties.put("uuid",uuid);
            properties.put("pid",pid);
            properties.put("offerid",offerid);
            properties.put("creative_type",creativeType);
            if(videoType == 1 || videoType == 0) {
                properties.put("video_type", videoType);
            }
            properties.put("connection_type",connectionType);
            properties.put("session_id",sessionId);
            properties.put("flag",flag);
            trackEvent(appContext,"clicks",properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reportCommentClosed(final String pid, final String offerid,
                                    final String creativeType, final String templateId,final int videoType){
        JSONObject properties = buildCommonProperties(appContext);
        try {
            properties.put("pid",pid);
            properties.put("offerid",offerid);
            properties.put("creative_type",creativeType);
            if(videoType == 1 || videoType == 0) {
                properties.put("video_type", videoType);
            }
            properties.put("creative_id",templateId);
            trackEvent(appContext,"comment_closeds",properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reportBackgroundStatus(final boolean isBackground){
        JSONObject properties = buildCommonProperties(appContext);
        try {
            properties.put("is_background",isBackground);
            trackEvent(appContext,"user_background_status",properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reportValidImp(final String pid, final String uuid, final String offerid, final String campaignId){
        JSONObject properties = buildCommonProperties(appContext);
        try {
            properties.put("uuid",uuid);
            properties.put("pid",pid);
            properties.put("offerid",offerid);
            properties.put("campaign_id",campaignId);
            trackEvent(appContext,"valid_imp",properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * gaid and aid are read from DeviceParams again and replace the values the common properties
     * took just before.
     */
    public void reportApiCost(final String name, final long time, final String extra){
        JSONObject properties = buildCommonProperties(appContext);
        try {
            properties.put("gaid", DeviceParams.getInstance().get("gaid"));
            properties.put("aid", DeviceParams.getInstance().get("aid"));
            properties.put("action",name);
            properties.put("cost",time);
            properties.put("extra",extra);
            trackEvent(appContext,"api_cost",properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // The names the web activity and OfferManager call, joined to the report methods above.
    public void trackCommentClose(String pid, String offerid, String creativeType, String templateId, int videoType) {
        reportCommentClosed(pid, offerid, creativeType, templateId, videoType);
    }

    /**
     * Sends an offer_bonus event, with bonus under currenyc_amount.
     */
    public void trackPaidClose(String pid, String uuid, String offerid, String creativeType, String bonus, String sessionId, int videoType) {
        reportOfferBonus(pid, uuid, offerid, creativeType, bonus, sessionId, videoType);
    }

    /**
     * Sends an offer_no_bouns event.
     */
    public void trackUnpaidClose(String pid, String uuid, String offerid, String creativeType, int videoType, String sessionId) {
        reportOfferNoBonus(pid, uuid, offerid, creativeType, videoType, sessionId);
    }

    /**
     * Sends a clicks event, with flag passed through as the string property flag.
     */
    public void trackProgress(String pid, String uuid, String offerid, int connectionType, String creativeType, int videoType, String sessionId, String flag) {
        reportClick(pid, uuid, offerid, connectionType, creativeType, videoType, sessionId, flag);
    }

    /**
     * Sends an interuppts event.
     */
    public void trackInterrupt(String pid, String uuid, String offerid, String creativeType, String sessionId, String reason, long preloadTime, long timeStamp, int videoType, int connectionType) {
        reportInterrupt(pid, uuid, offerid, creativeType, sessionId, reason, preloadTime, timeStamp, videoType, connectionType);
    }

    /**
     * Sends a broadcast_time event, with autoClosed under is_bouns.
     */
    public void trackDisconnect(String pid, String uuid, String offerid, int connectionType, String creativeType, int videoType, String sessionId, long broadcastingTime, int autoClosed) {
        reportBroadcastTime(pid, uuid, offerid, connectionType, creativeType, videoType, sessionId, broadcastingTime, autoClosed);
    }

    /**
     * The PlayIcon first click: a "clicks" event. The caller hands a device id where the
     * connection type belongs (the device id is already sent as #device_id), so the connection
     * type is taken here.
     */
    public void reportOfferClickEvent(String pid, String uuid, String offerid, String deviceId, String creativeType, int videoType, String sessionId, String flag) {
        reportClick(pid, uuid, offerid, EnvironmentInfo.getNetworkState(appContext), creativeType, videoType, sessionId, flag);
    }

    /**
     * Returns the current moment formatted as yyyy-MM-dd HH:mm:ss.SSS in UTC, or an empty string
     * if anything in the try throws.
     */
    private String currentUtcTime() {
        String time = "";
        try {
            // A new SimpleDateFormat is made on each call; the class is not thread safe, so one
            // shared instance would need its own guard.
            SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            time = utcFormat.format(new Date());
            SimpleDateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            Date date = localFormat.parse(time);
            localFormat.setTimeZone(TimeZone.getDefault());
            long ts = date.getTime();
            String res = localFormat.format(ts);
        }catch (Exception e){
            e.printStackTrace();
        }
        return time;
    }

}
