/*
 * Persists the SDK's local state in one SQLite file: queued analytics events, error reports,
 * tracking records, offer and campaign lists, cached creative resources and cover images. Callers
 * share the instance from getInstance. Each read or write first opens the database through
 * getDataBaseWithRetries, which retries with growing pauses and then rethrows. Nearly all data
 * methods catch any Throwable and fall back to an empty list, null, zero or a skipped write.
 * insertOrUpdateCacheStatus ties resource rows to files on disk and evicts older rows with their
 * files once the configured size limits are exceeded. getCacheCoverBeans expires cover rows and
 * files by age.
 */
package com.fennora.sdk.events;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.fennora.sdk.model.CacheStatus;
import com.fennora.sdk.model.CachedOffer;
import com.fennora.sdk.model.OfferInfo;
import com.fennora.sdk.offer.Offer;
import com.fennora.sdk.sen.SenSdkCore;
import com.fennora.sdk.utils.ImageUtils;
import com.fennora.sdk.utils.SenLogger;
import com.fennora.websdk.cache.StorageUtils;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DataBaseStorage extends SQLiteOpenHelper implements IEventsStorageHelper {

    /**
     * Log tag used by saveTgaEvent, clearTgaEvent and clearEventAnylizes when they write to
     * SenLogger.
     */
    private final String TAG = "DataBaseStorage";

    /**
     * Number of open attempts, not of retries. getDataBaseWithRetries rethrows when its counter
     * reaches 4, so it tries four opens with three pauses between them.
     */
    private final int DB_RETRY_NUM = 4;
    /**
     * Base pause in milliseconds for SystemClock.sleep, multiplied by the attempt count. The
     * pauses are 400, 800 and 1200 ms, at most 2400 ms in all before the last failure is rethrown.
     */
    private final int DB_OPEN_BACKOFF_TIME = 400;

    // If you change the database schema, you must increment the database version.
    private static final int DATABASE_VERSION = 19;

    /**
     * Name of the single database file that holds every table below; SQLiteOpenHelper places it in
     * the app's private database directory.
     */
    private static final String DATABASE_NAME = "senSdk.db";

    /**
     * Lazily created shared instance; once it is set, getInstance ignores the context argument of
     * later calls.
     */
    private static DataBaseStorage mInstance;

    /**
     * Context passed to the first getInstance call, held in this static field from then on.
     */
    private static Context mContext;


    /**
     * Drop statements like this one run only from onUpgrade. IF EXISTS lets them succeed even when
     * an older schema never created the table.
     */
    private final String SQL_DELETE_TABLE_EVENT = "DROP TABLE IF EXISTS " + EventEntry.TABLE_NAME;
    /**
     * Queue of analytics events. The type column groups rows so loadEvents and clearEvents work on
     * one type at a time. timestamp orders rows for loading, and data holds the JSON text that
     * loadEvents parses back into a JSONObject.
     */
    private final String SQL_CREATE_TABLE_EVENT = "CREATE TABLE " + EventEntry.TABLE_NAME + " ("
            + EventEntry._ID + " INTEGER PRIMARY KEY,"
            + EventEntry.COLUMN_NAME_EVENT_ID + " INTEGER,"
            + EventEntry.COLUMN_NAME_TIMESTAMP + " INTEGER,"
            + EventEntry.COLUMN_NAME_TYPE + " TEXT,"
            + EventEntry.COLUMN_NAME_DATA + " TEXT"
            + " )";

    private final String SQL_DELETE_TABLE_ERROR = "DROP TABLE IF EXISTS " + ErrorEntry.TABLE_NAME;
    /**
     * One wide row per ErrorData. getContentValuesForError fills these columns and loadErrors
     * reads them back by name. Adding a field therefore means changing this statement, ErrorEntry,
     * both of those methods and DATABASE_VERSION together, because only onUpgrade rebuilds tables
     * that already exist.
     */
    private final String SQL_CREATE_TABLE_ERROR = "CREATE TABLE " + ErrorEntry.TABLE_NAME + " ("
            + ErrorEntry._ID + " INTEGER PRIMARY KEY, "
            + ErrorEntry.COLUMN_NAME_COMPAIGN_ID + " TEXT,"
            + ErrorEntry.COLUMN_NAME_SESSION_ID + " TEXT,"
            + ErrorEntry.COLUMN_NAME_OLD_SESSION_ID + " TEXT,"
            + ErrorEntry.COLUMN_NAME_PLACEMENT_ID + " TEXT,"
            + ErrorEntry.COLUMN_NAME_ADTYPE + " TEXT,"
            + "tid TEXT,"
            + ErrorEntry.COLUMN_NAME_USER + " TEXT,"
            + ErrorEntry.COLUMN_NAME_REASON + " TEXT,"
            + ErrorEntry.COLUMN_NAME_IGE_DATA + " TEXT, "
            + ErrorEntry.COLUMN_NAME_TIMESTAMP + " LONG ,"
            + ErrorEntry.COLUMN_NAME_OFFERID + " TEXT,"
            + ErrorEntry.COLUMN_NAME_PERLOADTIME + " LONG,"
            + ErrorEntry.COLUMN_NAME_BROADCASTTIME + " LONG, "
            + ErrorEntry.COLUMN_NAME_VIDEO_TYPE + " INTEGER, "
            + ErrorEntry.COLUMN_NAME_IS_OL + " INTEGER, "
            + ErrorEntry.COLUMN_NAME_DNS_RESULT + " TEXT, "
            + ErrorEntry.COLUMN_NAME_DNS_IP + " TEXT, "
            + ErrorEntry.COLUMN_NAME_DNS_VALUE_TIME + " LONG, "
            + ErrorEntry.COLUMN_NAME_WEB_SDK_VERSION + " TEXT, "
            + ErrorEntry.COLUMN_NAME_PINGSUCESSTIME + " TEXT, "
            + ErrorEntry.COLUMN_NAME_WEB_SDK_CLK_T + " TEXT, "
            + ErrorEntry.COLUMN_NAME_WEB_SDK_CRT_W_T + " TEXT, "
            + ErrorEntry.COLUMN_NAME_WEB_SDK_LH5_BT + " TEXT, "
            + ErrorEntry.COLUMN_NAME_WEB_SDK_LH5_ET + " TEXT, "
            + ErrorEntry.COLUMN_NAME_WEB_SDK_INIT_W_BT + " TEXT, "
            + ErrorEntry.COLUMN_NAME_WEB_SINIT_W_ET + " TEXT, "
            + ErrorEntry.COLUMN_NAME_WEB_SDK_INIT_W_FLAG + " TEXT, "
            + ErrorEntry.COLUMN_NAME_WEB_SDK_START_BT + " TEXT, "
            + ErrorEntry.COLUMN_NAME_WEB_START_ET + " TEXT, "
            + ErrorEntry.COLUMN_NAME_WEB_SDK_START_FLAG + " TEXT, "
            + ErrorEntry.COLUMN_NAME_WEB_SDK_VIEW_APPEAR_T + " TEXT, "
            + DataBaseStorage.ErrorEntry.COLUMN_NAME_WEB_SDK_ADDJSON + " TEXT,"
            + ErrorEntry.COLUMN_NAME_WEB_SDK_UUID + " TEXT,"
            + DataBaseStorage.ErrorEntry.COLUMN_NAME_WEB_SDK_IF_JS_PL + " TEXT,"
            + DataBaseStorage.ErrorEntry.COLUMN_NAME_WEB_SDK_LEADVIDEO_FLAG + " TEXT,"
            + DataBaseStorage.ErrorEntry.COLUMN_NAME_WEB_SDK_LEAD_IS_OL + " TEXT,"
            + DataBaseStorage.ErrorEntry.COLUMN_NAME_WEB_SDK_LEADVIDEO_RESULT + " TEXT,"
            + DataBaseStorage.ErrorEntry.COLUMN_NAME_WEB_SDK_LEADVIDEO_FIRST_FRAME + " TEXT,"
            + DataBaseStorage.ErrorEntry.COLUMN_NAME_IGE_EXP + " TEXT"
            + ")";

    private final String SQL_DELETE_TABLE_EVENTANYLY = "DROP TABLE IF EXISTS " + EventAnalyzeEntry.TABLE_NAME;
    /**
     * Analytics records. The event name and id get their own columns, the full serialized record
     * goes into extra_params, and the integer _id gives clearEventAnylizes its oldest-first order.
     */
    private final String SQL_CREATE_TABLE_EVENTANYLY
            = "CREATE TABLE " + EventAnalyzeEntry.TABLE_NAME + " ("
            + DataBaseStorage.EventAnalyzeEntry._ID + " INTEGER PRIMARY KEY, "
            + DataBaseStorage.EventAnalyzeEntry.COLUMN_NAME_EVENT_NAME + " TEXT,"
            + DataBaseStorage.EventAnalyzeEntry.COLUMN_NAME_EXTRA + " TEXT, "
            + EventAnalyzeEntry.COLUMN_NAME_EVENT_ID + " INTEGER"
            + ")";


    private final String SQL_DELETE_TABLE_TGA_EVENT = "DROP TABLE IF EXISTS " + TgaEventEntry.TABLE_NAME;
    /**
     * Tracking records stored as a name plus the record's JSON text. loadTgaEvent copies the _id
     * into each loaded object, and clearTgaEvent deletes rows by ascending _id.
     */
    private final String SQL_CREATE_TABLE_TGA_EVENT = "CREATE TABLE " + TgaEventEntry.TABLE_NAME + " ("
            + DataBaseStorage.TgaEventEntry._ID + " INTEGER PRIMARY KEY, "
            + DataBaseStorage.TgaEventEntry.COLUMN_NAME_EVENT_NAME + " TEXT,"
            + DataBaseStorage.TgaEventEntry.COLUMN_NAME_EXTRA + " TEXT"
            + ")";

    private final String SQL_DELETE_TABLE_RESOURCE = "DROP TABLE IF EXISTS " + ResourceEntry.TABLE_NAME;
    /**
     * The queries read the download status from status_available, not from status_download.
     */
    private final String SQL_CREATE_TABLE_RESOURCE = "CREATE TABLE " + ResourceEntry.TABLE_NAME + " ("
            + ResourceEntry._ID + " INTEGER PRIMARY KEY,"
            + ResourceEntry.COLUMN_NAME_COMPAIGN_ID + " TEXT,"
            + ResourceEntry.COLUMN_NAME_CREATIVE_ID + " TEXT,"
            + ResourceEntry.COLUMN_NAME_MD5 + " TEXT,"
            + ResourceEntry.COLUMN_NAME_SRCURL + " TEXT,"
            + ResourceEntry.COLUMN_NAME_TIMESTAMP_CREATE + " LONG,"
            + ResourceEntry.COLUMN_NAME_TIMESTAMP_UPDATE + " LONG,"
            + ResourceEntry.COLUMN_NAME_VERSION + " INTEGER, "
            + ResourceEntry.COLUMN_NAME_STATUS_DOWNLOAD + " INTEGER, "
            + ResourceEntry.COLUMN_NAME_AVAILABLE + " INTEGER, "
            + ResourceEntry.COLUMN_NAME_AVAILABLE_HEADVIDEO + " INTEGER, "
            + ResourceEntry.COLUMN_NAME_CACHE_PATH + " TEXT, "
            + ResourceEntry.COLUMN_NAME_PRECACHE_PATH + " TEXT,"
            + ResourceEntry.COLUMN_NAME_OFFERTYPE + " TEXT, "
            + ResourceEntry.COLUMN_NAME_LEADVIDEOPATH + " TEXT, "
            + ResourceEntry.COLUMN_NAME_HEADVIDEO_APPSIZE + " TEXT,  "
            + ResourceEntry.COLUMN_NAME_PID + " TEXT, "
            + ResourceEntry.COLUMN_NAME_APPSIZE + " TEXT"
            + ")";

    private final String SQL_DELETE_TABLE_OFFER = "DROP TABLE IF EXISTS " + OfferEntry.TABLE_NAME;
    /**
     * Offer list read by getAllOffers, getOffersSize and getAllInitOfferOrAppWallCampaignIds. Rows
     * are written through getContentValuesForOffer, which sets every column here except app_size.
     */
    private final String SQL_CREATE_TABLE_OFFER = "CREATE TABLE " + OfferEntry.TABLE_NAME + " (" + OfferEntry._ID + " INTEGER PRIMARY KEY,"
            + OfferEntry.COLUMN_NAME_COMPAIGN_ID + " TEXT,"
            + OfferEntry.COLUMN_NAME_CREATIVE_ID + " TEXT,"
            + OfferEntry.COLUMN_NAME_MD5 + " TEXT,"
            + OfferEntry.COLUMN_NAME_SRCURL + " TEXT,"
            + OfferEntry.COLUMN_NAME_VERSION + " TEXT,"
            + OfferEntry.COLUMN_NAME_TYPE + " INTEGER ,"
            + OfferEntry.COLUMN_NAME_APPSIZE + " TEXT" + ")";

    private final String SQL_DELETE_TABLE_PLAYICON = "DROP TABLE IF EXISTS " + PlayIconEntry.TABLE_NAME;
    /**
     * Play icon offers, in the same shape as the offers table. OfferEntry._ID is the same _id name
     * from BaseColumns, so the key column matches the other tables.
     */
    private final String SQL_CREATE_TABLE_PLAYICON = "CREATE TABLE " + PlayIconEntry.TABLE_NAME + " (" + OfferEntry._ID + " INTEGER PRIMARY KEY,"
            + PlayIconEntry.COLUMN_NAME_COMPAIGN_ID + " TEXT,"
            + PlayIconEntry.COLUMN_NAME_CREATIVE_ID + " TEXT,"
            + PlayIconEntry.COLUMN_NAME_MD5 + " TEXT,"
            + PlayIconEntry.COLUMN_NAME_SRCURL + " TEXT,"
            + PlayIconEntry.COLUMN_NAME_VERSION + " TEXT,"
            + PlayIconEntry.COLUMN_NAME_TYPE + " INTEGER,"
            + PlayIconEntry.COLUMN_NAME_APPSIZE + " TEXT" + " )";

    private final String SQL_DELETE_TABLE_LOCALICON = "DROP TABLE IF EXISTS " + LocalIconCache.TABLE_NAME;
    /**
     * Cover image cache. cover_path is the key that mode 2 updates and deletedCoverFile deletes
     * by. The time columns are TEXT, but getCacheCoverBeans parses updata_time as milliseconds and
     * compares it with System.currentTimeMillis.
     */
    private final String SQL_CREATE_TABLE_LOCALICON = "CREATE TABLE " + LocalIconCache.TABLE_NAME + " ("
            + LocalIconCache._ID + " INTEGER PRIMARY KEY,"
            + LocalIconCache.COLUMN_NAME_SRCURL + " TEXT,"
            + LocalIconCache.COLUMN_NAME_CREATETIME + " TEXT,"
            + LocalIconCache.COLUMN_NAME_UPDATATIME + " TEXT,"
            + LocalIconCache.COLUMN_NAME_COVERPATH + " TEXT"
            + " )";

    private final String SQL_DELETE_TABLE_REWARD = "DROP TABLE IF EXISTS " + BestOfferEntry.TABLE_NAME;
    /**
     * Backing table for BestOfferEntry, named rewardOffer. refreshAvailableBestOffer replaces its
     * rows as a whole and getAllBestOffer reads them.
     */
    private final String SQL_CREATE_TABLE_REWARD = "CREATE TABLE " + BestOfferEntry.TABLE_NAME + " (" + OfferEntry._ID + " INTEGER PRIMARY KEY,"
            + BestOfferEntry.COLUMN_NAME_COMPAIGN_ID + " TEXT,"
            + BestOfferEntry.COLUMN_NAME_CREATIVE_ID + " TEXT,"
            + BestOfferEntry.COLUMN_NAME_MD5 + " TEXT,"
            + BestOfferEntry.COLUMN_NAME_SRCURL + " TEXT,"
            + BestOfferEntry.COLUMN_NAME_VERSION + " TEXT,"
            + BestOfferEntry.COLUMN_NAME_TYPE + " INTEGER" + " )";

    private final String SQL_DELETE_TABLE_AllCAMPAIGNIDS = "DROP TABLE IF EXISTS " + AllCampaigIdsEntry.TABLE_NAME;

    /**
     * Campaign list kept by insertOrUpdateAllCampaignIds, which matches rows on campaignid, and
     * read back by getAllCampaignIds.
     */
    private final String SQL_CREATE_TABLE_AllCAMPAIGNIDS = "CREATE TABLE " + AllCampaigIdsEntry.TABLE_NAME + " (" + OfferEntry._ID + " INTEGER PRIMARY KEY,"
            + AllCampaigIdsEntry.COLUMN_NAME_COMPAIGN_ID + " TEXT,"
            + AllCampaigIdsEntry.COLUMN_NAME_CREATIVE_ID + " TEXT,"
            + AllCampaigIdsEntry.COLUMN_NAME_MD5 + " TEXT,"
            + AllCampaigIdsEntry.COLUMN_NAME_SRCURL + " TEXT,"
            + AllCampaigIdsEntry.COLUMN_NAME_VERSION + " TEXT,"
            + AllCampaigIdsEntry.COLUMN_NAME_TYPE + " INTEGER" + " )";


    /**
     * Synchronized on the class, so two threads cannot both see a null instance and build two
     * helpers on the same file. The first caller's context is kept and later contexts are ignored.
     */
    public static synchronized DataBaseStorage getInstance(Context context) {
        if (mInstance == null) {
            mContext = context;
            mInstance = new DataBaseStorage(mContext, DATABASE_NAME, DATABASE_VERSION);
        }
        return mInstance;
    }

    /**
     * Passing null as the cursor factory gives the default cursors. SQLiteOpenHelper does not open
     * the file until the first getWritableDatabase or getReadableDatabase call.
     */
    public DataBaseStorage(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /**
     * Stores every event of the list under one type value. Each row is inserted on its own with no
     * transaction, so if a Throwable escapes partway the earlier rows stay stored and the rest are
     * dropped without notice. A null or empty list returns before the database is opened.
     */
    @Override
    public synchronized void saveEvents(List<EventData> events, String type) {
        if (events == null || events.isEmpty()) {
            return;
        }

        try {
            // Opened once before the loop, so any retries happen here and not once per event.
            SQLiteDatabase db = getDataBaseWithRetries(true);
            for (EventData event : events) {
                ContentValues eventValues = getContentValuesForEvent(event, type);
                // A null event yields null values, and the row is skipped rather than inserted
                // empty.
                if (db != null && eventValues != null) {
                    db.insert(EventEntry.TABLE_NAME, null, eventValues);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Writes one error row. Like the other save methods it holds the instance monitor, which the
     * load blocks and the clear methods also use, so a save cannot interleave with a load or
     * clear.
     */
    public synchronized void saveError(ErrorData errorData) {
        if (errorData == null) {
            return;
        }

        try {
            SQLiteDatabase db = getDataBaseWithRetries(true);
            ContentValues eventValues = getContentValuesForError(errorData);
            if (db != null && eventValues != null) {
                db.insert(ErrorEntry.TABLE_NAME, null, eventValues);
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Stores one analytics record. Its extra_params column receives the record's whole toJsonObj
     * text, which loadEventAnylizes passes back into the EventAnalyzeData constructor.
     */
    public synchronized void saveEventAnylize(EventAnalyzeData analyzeData) {
        if (analyzeData == null) {
            return;
        }

        try {
            SQLiteDatabase db = getDataBaseWithRetries(true);
            ContentValues eventValues = getContentValuesForEventAnylize(analyzeData);
            if (db != null && eventValues != null) {
                db.insert(EventAnalyzeEntry.TABLE_NAME, null, eventValues);
            }

        } catch (Throwable e) {
        }
    }

    /**
     * Stores one tracking record and then writes the record's JSON to the debug log.
     */
    public synchronized void saveTgaEvent(ThinkingEventData eventData) {
        if (eventData == null) {
            return;
        }

        try {
            SQLiteDatabase db = getDataBaseWithRetries(true);
            ContentValues eventValues = getContentValuesForTgaEvent(eventData);
            if (db != null && eventValues != null) {
                db.insert(TgaEventEntry.TABLE_NAME, null, eventValues);
                // Logged whenever the insert call was reached, even if SQLiteDatabase.insert
                // reported failure by returning -1 instead of throwing.
                SenLogger.d(TAG, "Think 插入数据库埋点=" + eventData.toJsonObj().toString());
            }
        } catch (Throwable e) {
        }
    }


    /**
     * Returns the events of one type ordered by timestamp, oldest first, while holding the same
     * monitor as the synchronized save and clear methods. A row whose data is not valid JSON ends
     * the loop. The exception is caught and the events read before that row are returned, so the
     * result can be only a leading part of the matching rows.
     */
    @Override
    public ArrayList<EventData> loadEvents(String type) {
        synchronized (this) {
            ArrayList<EventData> eventList = new ArrayList<EventData>();
            Cursor events = null;
            try {
                // Read access is enough here; getReadableDatabase normally returns the same
                // writable handle unless only a read-only open succeeds.
                events = getDataBaseWithRetries(false).query(EventEntry.TABLE_NAME,
                        null, EventEntry.COLUMN_NAME_TYPE + " = ?", new String[]{type}, null, null, EventEntry.COLUMN_NAME_TIMESTAMP + " ASC");
                if (events.getCount() > 0) {
                    events.moveToFirst();
                    while (!events.isAfterLast()) {
                        int eventid = events.getInt(events.getColumnIndex(EventEntry.COLUMN_NAME_EVENT_ID));
                        long timestamp = events.getLong(events.getColumnIndex(EventEntry.COLUMN_NAME_TIMESTAMP));
                        String dataString = events.getString(events.getColumnIndex(EventEntry.COLUMN_NAME_DATA));
                        JSONObject data = new JSONObject(dataString);
                        EventData event = new EventData(eventid, timestamp, data);
                        eventList.add(event);

                        events.moveToNext();
                    }
                }
            } catch (Throwable e) {

            } finally {
                // The finally block closes the cursor on both the normal path and the exception
                // path.
                if (events != null) {
                    events.close();
                }
            }

            return eventList;
        }
    }

    /**
     * Reads every error row, in no stated order, and rebuilds an ErrorData from each one. Columns
     * are looked up by name through getColumnIndex, so the column order in the CREATE statement
     * does not matter here.
     */
    public ArrayList<ErrorData> loadErrors() {
        synchronized (this) {
            ArrayList<ErrorData> eventList = new ArrayList<ErrorData>();
            try {
                Cursor events = getDataBaseWithRetries(false).query(ErrorEntry.TABLE_NAME, null, null, null, null, null, null);
                if (events.getCount() > 0) {
                    events.moveToFirst();
                    while (!events.isAfterLast()) {
                        String campaignid = events.getString(events.getColumnIndex(ErrorEntry.COLUMN_NAME_COMPAIGN_ID));
                        long errortime = events.getLong(events.getColumnIndex(ErrorEntry.COLUMN_NAME_TIMESTAMP));
                        String placementid = events.getString(events.getColumnIndex(ErrorEntry.COLUMN_NAME_PLACEMENT_ID));
                        String ad_type = events.getString(events.getColumnIndex(ErrorEntry.COLUMN_NAME_ADTYPE));
                        String reason = events.getString(events.getColumnIndex(ErrorEntry.COLUMN_NAME_REASON));
                        String user = events.getString(events.getColumnIndex(ErrorEntry.COLUMN_NAME_USER));
                        String sessionid = events.getString(events.getColumnIndex(ErrorEntry.COLUMN_NAME_SESSION_ID));

                        long preloadTime = events.getLong(events.getColumnIndex(ErrorEntry.COLUMN_NAME_PERLOADTIME));
                        long broadCast_time = events.getLong(events.getColumnIndex(ErrorEntry.COLUMN_NAME_BROADCASTTIME));
                        String offerId = events.getString(events.getColumnIndex(ErrorEntry.COLUMN_NAME_OFFERID));
                        int is_ol = events.getInt(events.getColumnIndex(ErrorEntry.COLUMN_NAME_IS_OL));
                        int video_type = events.getInt(events.getColumnIndex(ErrorEntry.COLUMN_NAME_VIDEO_TYPE));


                        // The reqid column holds what getContentValuesForError took from
                        // getOldSessionid, and the value goes back into the constructor's reqId
                        // position.
                        String reqId = events.getString(events.getColumnIndex(ErrorEntry.COLUMN_NAME_OLD_SESSION_ID));

                        String ige_data = events.getString(events.getColumnIndex(ErrorEntry.COLUMN_NAME_IGE_DATA));

                        String ige_exp = events.getString(events.getColumnIndex(ErrorEntry.COLUMN_NAME_IGE_EXP));

                        String dns_result = events.getString(events.getColumnIndex(ErrorEntry.COLUMN_NAME_DNS_RESULT));
                        String dns_ip = events.getString(events.getColumnIndex(ErrorEntry.COLUMN_NAME_DNS_IP));
                        long dns_value_time = events.getLong(events.getColumnIndex(ErrorEntry.COLUMN_NAME_DNS_VALUE_TIME));
                        String web_sdk_version = events.getString(events.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_VERSION));
                        String p_s_time = events.getString(events.getColumnIndex(ErrorEntry.COLUMN_NAME_PINGSUCESSTIME));

                        // These eleven timing and flag values are gathered into an IgeClientInfo
                        // below rather than passed to ErrorData one by one.
                        long clk_t = events.getLong(events.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_CLK_T));
                        long crt_w_t = events.getLong(events.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_CRT_W_T));
                        long lh5_bt = events.getLong(events.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_LH5_BT));
                        long lh5_et = events.getLong(events.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_LH5_ET));

                        long init_w_bt = events.getLong(events.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_INIT_W_BT));
                        long init_w_et = events.getLong(events.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SINIT_W_ET));
                        String init_w_flag = events.getString(events.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_INIT_W_FLAG));

                        long start_bt = events.getLong(events.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_START_BT));
                        long start_et = events.getLong(events.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_START_ET));
                        String start_flag = events.getString(events.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_START_FLAG));

                        long view_appear_t = events.getLong(events.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_VIEW_APPEAR_T));
                        String add_json = events.getString(events.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_ADDJSON));
                        String uuid = events.getString(events.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_UUID));

                        String if_js_pl = events.getString(events.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_IF_JS_PL));

                        String leadvideo_flag = events.getString(events.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_LEADVIDEO_FLAG));
                        String lead_is_ol = events.getString(events.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_LEAD_IS_OL));
                        String leadvideo_result = events.getString(events.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_LEADVIDEO_RESULT));
                        String first_frame = events.getString(events.getColumnIndex(ErrorEntry.COLUMN_NAME_WEB_SDK_LEADVIDEO_FIRST_FRAME));


                        // A fresh IgeClientInfo is built for every row. This includes rows saved
                        // while the ErrorData had none, whose timing columns were left unset.
                        IgeClientInfo info = new IgeClientInfo();
                        info.setClick_offer(clk_t);
                        info.setCreate_webview(crt_w_t);
                        info.setLoad_h5_begin(lh5_bt);
                        info.setLoad_h5_end(lh5_et);
                        info.setInit_websdk_begin(init_w_bt);
                        info.setInit_websdk_end(init_w_et);
                        info.setInit_websdk_called(init_w_flag);
                        info.setStart_websdk_begin(start_bt);
                        info.setStart_websdk_end(start_et);
                        info.setStart_websdk_called(start_flag);
                        info.setView_appear(view_appear_t);

                        // The arguments are positional, so their order here must follow the
                        // ErrorData constructor. The DNS result was stored as text and comes back
                        // through Boolean.parseBoolean: the text true in any letter case gives
                        // true, and anything else, null included, gives false.
                        ErrorData errorData = new ErrorData(campaignid, placementid, errortime, ad_type, reason, ige_data, user, sessionid, offerId, reqId,
                                preloadTime, broadCast_time, video_type, is_ol, Boolean.parseBoolean(dns_result), dns_ip, dns_value_time, web_sdk_version,
                                p_s_time, info, add_json, uuid, if_js_pl, leadvideo_flag, lead_is_ol, leadvideo_result, first_frame, ige_exp);
                        eventList.add(errorData);
                        events.moveToNext();
                    }
                }
                events.close();
            } catch (Throwable e) {

            }

            return eventList;
        }
    }

    /**
     * Returns all tracking records in the order the query yields them, each carrying its row _id.
     * clearTgaEvent later removes rows by count from the smallest _id, not by the ids collected
     * here.
     */
    public ArrayList<ThinkingEventData> loadTgaEvent() {
        synchronized (this) {
            ArrayList<ThinkingEventData> eventList = new ArrayList<ThinkingEventData>();
            Cursor events = null;
            try {
                SQLiteDatabase db = getDataBaseWithRetries(false);
                events = db.query(TgaEventEntry.TABLE_NAME,
                        null, null, null, null, null, null);
                if (!db.isOpen()) {
                    db = getDataBaseWithRetries(false);
                }
                if (events.getCount() > 0) {
                    events.moveToFirst();
                    while (!events.isAfterLast()) {

                        String eventName = events.getString(events.getColumnIndex(TgaEventEntry.COLUMN_NAME_EVENT_NAME));
                        String eventJson = events.getString(events.getColumnIndex(TgaEventEntry.COLUMN_NAME_EXTRA));
                        int id = events.getInt(events.getColumnIndex(TgaEventEntry._ID));
                        // Invalid JSON in extra_params ends the loop, and the records read before
                        // it are returned.
                        JSONObject data = new JSONObject(eventJson);
                        ThinkingEventData thinkingEventData = new ThinkingEventData(eventName, data);
                        thinkingEventData.setId(id);
                        eventList.add(thinkingEventData);
                        events.moveToNext();
                    }
                }
            } catch (Throwable e) {
            } finally {
                if (events != null) {
                    events.close();
                }
            }
            return eventList;
        }
    }

    /**
     * Returns all analytics records, each with its row _id set through set_id. A parse failure
     * ends the loop and returns the records read so far.
     */
    public ArrayList<EventAnalyzeData> loadEventAnylizes() {
        synchronized (this) {
            ArrayList<EventAnalyzeData> eventList = new ArrayList<EventAnalyzeData>();
            Cursor events = null;
            try {
                SQLiteDatabase db = getDataBaseWithRetries(false);
                events = db.query(EventAnalyzeEntry.TABLE_NAME, null, null, null, null, null, null);
                if (events.getCount() > 0) {
                    events.moveToFirst();
                    while (!events.isAfterLast()) {

                        String name = events.getString(events.getColumnIndex(EventAnalyzeEntry.COLUMN_NAME_EVENT_NAME));
                        int event_id = events.getInt(events.getColumnIndex(EventAnalyzeEntry.COLUMN_NAME_EVENT_ID));
                        String extraParams = events.getString(events.getColumnIndex(DataBaseStorage.EventAnalyzeEntry.COLUMN_NAME_EXTRA));
                        int _id = events.getInt(events.getColumnIndex(EventAnalyzeEntry._ID));
                        JSONObject extradata = new JSONObject(extraParams);
                        EventAnalyzeData eventData = new EventAnalyzeData(name, event_id, extradata);
                        eventData.set_id(_id);
                        eventList.add(eventData);
                        events.moveToNext();
                    }
                }
            } catch (Throwable e) {
            } finally {
                if (events != null) {
                    events.close();
                }
            }
            return eventList;
        }
    }

    /**
     * Deletes every row of the given type; this is the counterpart of loadEvents for that type.
     */
    @Override
    public synchronized void clearEvents(String type) {
        String[] args = new String[]{type};
        try {
            SQLiteDatabase db = getDataBaseWithRetries(true);
            db.delete(EventEntry.TABLE_NAME, EventEntry.COLUMN_NAME_TYPE + " = ?", args);
        } catch (Throwable e) {
        }
    }

    /**
     * Empties the errors table, since a null where clause deletes every row.
     */
    public synchronized void clearErrors() {
        try {
            SQLiteDatabase db = getDataBaseWithRetries(true);
            db.delete(ErrorEntry.TABLE_NAME, null, null);
        } catch (Throwable e) {
        }
    }

    /**
     * Deletes up to limit rows with the smallest _id values. Example: with ids 5, 6, 9 and 12 and
     * a limit of 3, the subquery returns 5, 6 and 9, and only row 12 remains. A limit of 0 deletes
     * nothing. Under SQLite's LIMIT rules a negative limit sets no upper bound, so it deletes
     * every row.
     */
    public synchronized void clearTgaEvent(int limit) {
        try {
            SQLiteDatabase db = getDataBaseWithRetries(true);
            // limit 0,n is SQLite's offset-then-count form, so the subquery starts at the first
            // row in _id order.
            String sql = "delete from " + TgaEventEntry.TABLE_NAME + " where " + TgaEventEntry._ID + " in (select " + TgaEventEntry._ID + " from " + TgaEventEntry.TABLE_NAME + " order by " + TgaEventEntry._ID + " limit 0," + limit + ")";
            if (!db.isOpen()) {
                db = getDataBaseWithRetries(true);
            }
            db.execSQL(sql);
        } catch (Throwable e) {
            // Unlike most methods here, this one logs a failure before swallowing it.
            SenLogger.e(TAG, "Exception while clearing events: ", e);
        }
    }

    /**
     * Applies the same oldest-first trimming as clearTgaEvent to the analytics records.
     */
    public synchronized void clearEventAnylizes(int limit) {
        try {
            SQLiteDatabase db = getDataBaseWithRetries(true);
            String sql = "delete from " + EventAnalyzeEntry.TABLE_NAME
                    + " where " + EventAnalyzeEntry._ID
                    + " in (select " + EventAnalyzeEntry._ID + " from " + EventAnalyzeEntry.TABLE_NAME
                    + " order by " + EventAnalyzeEntry._ID + " limit 0," + limit + ")";

            db.execSQL(sql);
            // The statement is logged at error level even when the delete succeeds.
            SenLogger.e(TAG, "sql : " + sql.toString());
        } catch (Throwable e) {
            SenLogger.e(TAG, "Exception while clearing events: ", e);
        }
    }

    /**
     * Maps an EventData to an events row under the given type. Null input gives null, which
     * saveEvents skips.
     */
    private ContentValues getContentValuesForEvent(EventData event, String type) {
        ContentValues eventValues = null;
        if (event != null) {
            // The count is only the initial capacity of the ContentValues map; it does not limit
            // the number of entries.
            eventValues = new ContentValues(EventEntry.NUMBER_OF_COLUMNS);
            eventValues.put(EventEntry.COLUMN_NAME_EVENT_ID, event.getEventId());
            eventValues.put(EventEntry.COLUMN_NAME_TIMESTAMP, event.getTimeStamp());
            eventValues.put(EventEntry.COLUMN_NAME_TYPE, type);
            eventValues.put(EventEntry.COLUMN_NAME_DATA, event.getAdditionalData());
        }
        return eventValues;
    }

    /**
     * Maps an ErrorData to an errors row. The eleven IgeClientInfo columns are filled only when
     * the error has one. Otherwise they are left out of the values, and the insert stores NULL in
     * them.
     */
    private ContentValues getContentValuesForError(ErrorData errorData) {
        ContentValues errorValues = null;
        if (errorData != null) {
            errorValues = new ContentValues(ErrorEntry.NUMBER_OF_COLUMNS);
            errorValues.put(ErrorEntry.COLUMN_NAME_COMPAIGN_ID, errorData.getCampaignid());
            errorValues.put(ErrorEntry.COLUMN_NAME_SESSION_ID, errorData.getSessionid());
            errorValues.put(ErrorEntry.COLUMN_NAME_OLD_SESSION_ID, errorData.getOldSessionid());
            errorValues.put(ErrorEntry.COLUMN_NAME_TIMESTAMP, errorData.getTimeStamp());
            errorValues.put(ErrorEntry.COLUMN_NAME_PLACEMENT_ID, errorData.getPlacementId());
            errorValues.put(ErrorEntry.COLUMN_NAME_REASON, errorData.getReason());
            errorValues.put(ErrorEntry.COLUMN_NAME_USER, errorData.getUser());
            errorValues.put(ErrorEntry.COLUMN_NAME_ADTYPE, errorData.getAdType());

            errorValues.put(ErrorEntry.COLUMN_NAME_PERLOADTIME, errorData.getPreload_time());
            errorValues.put(ErrorEntry.COLUMN_NAME_BROADCASTTIME, errorData.getBroadcast_time());
            errorValues.put(ErrorEntry.COLUMN_NAME_OFFERID, errorData.getOfferid());
            errorValues.put(ErrorEntry.COLUMN_NAME_IS_OL, errorData.getIs_ol());
            errorValues.put(ErrorEntry.COLUMN_NAME_VIDEO_TYPE, errorData.getVideo_type());
            errorValues.put(ErrorEntry.COLUMN_NAME_IGE_DATA, errorData.getIge_data());
            errorValues.put(ErrorEntry.COLUMN_NAME_IGE_EXP, errorData.getIge_exp());
            // Concatenating with an empty string stores the DNS result as its text form, which
            // loadErrors turns back into a boolean.
            errorValues.put(ErrorEntry.COLUMN_NAME_DNS_RESULT, errorData.getDnsResult() + "");
            errorValues.put(ErrorEntry.COLUMN_NAME_DNS_IP, errorData.getDnsIPAddress());
            errorValues.put(ErrorEntry.COLUMN_NAME_DNS_VALUE_TIME, errorData.getD_value_time());
            errorValues.put(ErrorEntry.COLUMN_NAME_WEB_SDK_VERSION, errorData.getWeb_sdk_version());
            errorValues.put(ErrorEntry.COLUMN_NAME_PINGSUCESSTIME, errorData.getPingSucessTime());
            errorValues.put(ErrorEntry.COLUMN_NAME_WEB_SDK_ADDJSON, errorData.getAddJson());
            errorValues.put(ErrorEntry.COLUMN_NAME_WEB_SDK_UUID, errorData.getUuid());
            errorValues.put(ErrorEntry.COLUMN_NAME_WEB_SDK_IF_JS_PL, errorData.getIf_js_pl());
            errorValues.put(ErrorEntry.COLUMN_NAME_WEB_SDK_LEADVIDEO_FLAG, errorData.getLeadvideo_flag());
            errorValues.put(ErrorEntry.COLUMN_NAME_WEB_SDK_LEAD_IS_OL, errorData.getLead_is_ol());
            errorValues.put(ErrorEntry.COLUMN_NAME_WEB_SDK_LEADVIDEO_RESULT, errorData.getLeadvideo_result());
            errorValues.put(ErrorEntry.COLUMN_NAME_WEB_SDK_LEADVIDEO_FIRST_FRAME, errorData.getFirst_frame());
            if (errorData.getIgeClientInfo() != null) {
                errorValues.put(ErrorEntry.COLUMN_NAME_WEB_SDK_CLK_T, errorData.getIgeClientInfo().getClick_offer());
                errorValues.put(ErrorEntry.COLUMN_NAME_WEB_SDK_CRT_W_T, errorData.getIgeClientInfo().getCreate_webview());
                errorValues.put(ErrorEntry.COLUMN_NAME_WEB_SDK_LH5_BT, errorData.getIgeClientInfo().getLoad_h5_begin());
                errorValues.put(ErrorEntry.COLUMN_NAME_WEB_SDK_LH5_ET, errorData.getIgeClientInfo().getLoad_h5_end());
                errorValues.put(ErrorEntry.COLUMN_NAME_WEB_SDK_INIT_W_BT, errorData.getIgeClientInfo().getInit_websdk_begin());
                errorValues.put(ErrorEntry.COLUMN_NAME_WEB_SINIT_W_ET, errorData.getIgeClientInfo().getInit_websdk_end());
                errorValues.put(ErrorEntry.COLUMN_NAME_WEB_SDK_INIT_W_FLAG, errorData.getIgeClientInfo().getInit_websdk_called());
                errorValues.put(ErrorEntry.COLUMN_NAME_WEB_SDK_START_BT, errorData.getIgeClientInfo().getStart_websdk_begin());
                errorValues.put(ErrorEntry.COLUMN_NAME_WEB_START_ET, errorData.getIgeClientInfo().getStart_websdk_end());
                errorValues.put(ErrorEntry.COLUMN_NAME_WEB_SDK_START_FLAG, errorData.getIgeClientInfo().getStart_websdk_called());
                errorValues.put(ErrorEntry.COLUMN_NAME_WEB_SDK_VIEW_APPEAR_T, errorData.getIgeClientInfo().getView_appear());

            }
        }
        return errorValues;
    }

    /**
     * Builds a row for the analytics table, with the event id and name in their own columns next
     * to the serialized record.
     */
    private ContentValues getContentValuesForEventAnylize(EventAnalyzeData analyzeData) {
        ContentValues anylizeValues = null;
        if (analyzeData != null) {
            anylizeValues = new ContentValues(3);
            anylizeValues.put(EventAnalyzeEntry.COLUMN_NAME_EVENT_ID, analyzeData.getEvent_id());
            anylizeValues.put(EventAnalyzeEntry.COLUMN_NAME_EVENT_NAME, analyzeData.getEvent_name());
            anylizeValues.put(EventAnalyzeEntry.COLUMN_NAME_EXTRA, analyzeData.toJsonObj().toString());
        }
        return anylizeValues;
    }

    /**
     * Builds a row for the tracking table from the event name and the record's JSON text; SQLite
     * assigns the _id.
     */
    private ContentValues getContentValuesForTgaEvent(ThinkingEventData thinkingEventData) {
        ContentValues eventValues = null;
        if (thinkingEventData != null) {
            eventValues = new ContentValues(2);
            eventValues.put(TgaEventEntry.COLUMN_NAME_EVENT_NAME, thinkingEventData.getEvent_name());
            eventValues.put(TgaEventEntry.COLUMN_NAME_EXTRA, thinkingEventData.toJsonObj().toString());
        }
        return eventValues;
    }

    /**
     * Shared by the offers, playIcon, rewardOffer and AllOfferCampaigIds tables. Their entry
     * classes use the same column names, so one set of values fits all four. app_size is never set
     * here, so it stays NULL in the two tables that have that column.
     */
    private ContentValues getContentValuesForOffer(Offer offer) {
        ContentValues offerValues = null;
        if (offer != null) {
            offerValues = new ContentValues();
            offerValues.put(OfferEntry.COLUMN_NAME_COMPAIGN_ID, offer.getCampaignid());
            offerValues.put(OfferEntry.COLUMN_NAME_SRCURL, offer.getResourceUrl());
            offerValues.put(OfferEntry.COLUMN_NAME_TYPE, offer.getOfferType());
            offerValues.put(OfferEntry.COLUMN_NAME_MD5, offer.getMdfive());
            offerValues.put(OfferEntry.COLUMN_NAME_VERSION, offer.getVersion());
            offerValues.put(OfferEntry.COLUMN_NAME_CREATIVE_ID, offer.getCreativeid());
        }
        return offerValues;
    }

    /**
     * Builds a resources row. timestamp_update is set to the current time on every write. The
     * eviction queries in insertOrUpdateCacheStatus sort on this column, so the most recently
     * written entry comes last.
     */
    private ContentValues getContentValuesForCacheResouce(CachedOffer cachedOffer) {
        ContentValues resouceValues = null;
        if (cachedOffer != null) {
            resouceValues = new ContentValues();
            resouceValues.put(ResourceEntry.COLUMN_NAME_COMPAIGN_ID, cachedOffer.getCampaignid());
            resouceValues.put(ResourceEntry.COLUMN_NAME_CREATIVE_ID, cachedOffer.getCreativeid());
            resouceValues.put(ResourceEntry.COLUMN_NAME_SRCURL, cachedOffer.getSrcUrl());
            resouceValues.put(ResourceEntry.COLUMN_NAME_AVAILABLE, cachedOffer.getStatusDownload());
            resouceValues.put(ResourceEntry.COLUMN_NAME_AVAILABLE_HEADVIDEO, cachedOffer.getStatusDownloadLeadVideo());
            resouceValues.put(ResourceEntry.COLUMN_NAME_CACHE_PATH, cachedOffer.getCachePath());
            resouceValues.put(ResourceEntry.COLUMN_NAME_TIMESTAMP_CREATE, cachedOffer.getStampCreate());
            resouceValues.put(ResourceEntry.COLUMN_NAME_TIMESTAMP_UPDATE, System.currentTimeMillis());
            resouceValues.put(ResourceEntry.COLUMN_NAME_VERSION, cachedOffer.getVersion());
            resouceValues.put(ResourceEntry.COLUMN_NAME_OFFERTYPE, cachedOffer.getOfferType());
            // Sizes count only after a successful download. Any other status stores "0", so such
            // rows add nothing to the totals compared against the cache limits. Example: a failed
            // download reporting an app size of 12 is stored as 0.
            resouceValues.put(ResourceEntry.COLUMN_NAME_APPSIZE, cachedOffer.getStatusDownload() == CachedOffer.STATUS_DOWN_SUC ? cachedOffer.getApp_size() : "0");
            resouceValues.put(ResourceEntry.COLUMN_NAME_LEADVIDEOPATH, cachedOffer.getLeadVideoPath());
            resouceValues.put(ResourceEntry.COLUMN_NAME_PID, cachedOffer.getPid());
            resouceValues.put(ResourceEntry.COLUMN_NAME_HEADVIDEO_APPSIZE, cachedOffer.getStatusDownload() == CachedOffer.STATUS_DOWN_SUC ? cachedOffer.getIge_leadvideo_filesize() : "0");
        }
        return resouceValues;
    }

    /**
     * Builds a LocalIcon row. create_time is written only for type 1, the insert mode of
     * insertOrUpdateCacheStatus, so a mode 2 update keeps the create time from the original
     * insert.
     */
    private ContentValues getContentValuesForCacheCover(CacheStatus cacheStatus, int type) {
        ContentValues resouceValues = null;
        if (cacheStatus != null) {
            resouceValues = new ContentValues();
            resouceValues.put(LocalIconCache.COLUMN_NAME_SRCURL, cacheStatus.getSrcUrl());
            resouceValues.put(LocalIconCache.COLUMN_NAME_COVERPATH, cacheStatus.getCoverPath());
            if (type == 1) {
                resouceValues.put(LocalIconCache.COLUMN_NAME_CREATETIME, cacheStatus.getCreateTime());
            }
            resouceValues.put(LocalIconCache.COLUMN_NAME_UPDATATIME, cacheStatus.getUpdateTime());
        }
        return resouceValues;
    }

    /**
     * Called by SQLiteOpenHelper when the file has no schema yet; it creates all ten tables in one
     * pass.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_TABLE_EVENT);
        db.execSQL(SQL_CREATE_TABLE_ERROR);
        db.execSQL(SQL_CREATE_TABLE_RESOURCE);
        db.execSQL(SQL_CREATE_TABLE_OFFER);
        db.execSQL(SQL_CREATE_TABLE_PLAYICON);
        db.execSQL(SQL_CREATE_TABLE_REWARD);
        db.execSQL(SQL_CREATE_TABLE_EVENTANYLY);
        db.execSQL(SQL_CREATE_TABLE_LOCALICON);
        db.execSQL(SQL_CREATE_TABLE_TGA_EVENT);
        db.execSQL(SQL_CREATE_TABLE_AllCAMPAIGNIDS);
    }

    /**
     * Any upward version change drops every table and recreates it, losing all queued events,
     * errors, offers and cache rows; cached files on disk are not touched here. A lower stored
     * version never reaches this method, because SQLiteOpenHelper's default onDowngrade throws.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_TABLE_EVENT);
        db.execSQL(SQL_DELETE_TABLE_ERROR);
        db.execSQL(SQL_DELETE_TABLE_RESOURCE);
        db.execSQL(SQL_DELETE_TABLE_OFFER);
        db.execSQL(SQL_DELETE_TABLE_PLAYICON);
        db.execSQL(SQL_DELETE_TABLE_REWARD);
        db.execSQL(SQL_DELETE_TABLE_EVENTANYLY);
        db.execSQL(SQL_DELETE_TABLE_LOCALICON);
        db.execSQL(SQL_DELETE_TABLE_TGA_EVENT);
        db.execSQL(SQL_DELETE_TABLE_AllCAMPAIGNIDS);
        onCreate(db);
    }

    /**
     * Opens the database and retries on any Throwable. The method is synchronized, so the pauses
     * hold the instance monitor and other synchronized methods wait. After the fourth failure the
     * last Throwable is rethrown to the caller, whose own catch block then handles it.
     */
    private synchronized SQLiteDatabase getDataBaseWithRetries(boolean writable) {
        int retryCount = 0;
        while (true) {
            try {
                // SQLiteOpenHelper caches the open database, so after the first success these
                // calls return the same handle without reopening the file.
                SQLiteDatabase db = writable ? getWritableDatabase() : getReadableDatabase();
                return db;
            } catch (Throwable e) {
                retryCount++;
                if (retryCount >= DB_RETRY_NUM) {
                    throw e;
                }
                // Linear backoff: the pause grows by 400 ms with each failed attempt.
                SystemClock.sleep(DB_OPEN_BACKOFF_TIME * retryCount);
            }
        }
    }


    /**
     * Column names of the errors table. NUMBER_OF_COLUMNS is used only as the ContentValues
     * capacity hint.
     */
    abstract static class ErrorEntry implements BaseColumns {
        public static final String TABLE_NAME = "errors";
        public static final String COLUMN_NAME_COMPAIGN_ID = "campaignid";
        public static final String COLUMN_NAME_SESSION_ID = "sessionid";
        /**
         * The old session id is stored in a column named reqid.
         */
        public static final String COLUMN_NAME_OLD_SESSION_ID = "reqid";
        public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
        public static final String COLUMN_NAME_PLACEMENT_ID = "placement_id";
        public static final String COLUMN_NAME_REASON = "reason";
        public static final String COLUMN_NAME_USER = "user";
        public static final String COLUMN_NAME_ADTYPE = "ad_type";
        public static final String COLUMN_NAME_PERLOADTIME = "preload_time";
        public static final String COLUMN_NAME_BROADCASTTIME = "broadcast_time";
        public static final String COLUMN_NAME_OFFERID = "offerid";
        public static final String COLUMN_NAME_IS_OL = "is_ol";
        public static final String COLUMN_NAME_VIDEO_TYPE = "video_type";
        public static final String COLUMN_NAME_IGE_DATA = "ige_data";
        public static final String COLUMN_NAME_IGE_EXP = "ige_exp";
        public static final String COLUMN_NAME_DNS_RESULT = "dns_result";
        public static final String COLUMN_NAME_DNS_IP = "dns_ip";
        public static final String COLUMN_NAME_DNS_VALUE_TIME = "d_value_time";
        public static final String COLUMN_NAME_WEB_SDK_VERSION = "web_sdk_version";
        /**
         * The ping success time is stored in a column named pst.
         */
        public static final String COLUMN_NAME_PINGSUCESSTIME = "pst";
        public static final String COLUMN_NAME_WEB_SDK_CLK_T = "clk_t";
        public static final String COLUMN_NAME_WEB_SDK_CRT_W_T = "crt_w_t";
        public static final String COLUMN_NAME_WEB_SDK_LH5_BT = "lh5_bt";
        public static final String COLUMN_NAME_WEB_SDK_LH5_ET = "lh5_et";
        public static final String COLUMN_NAME_WEB_SDK_INIT_W_BT = "init_w_bt";
        public static final String COLUMN_NAME_WEB_SINIT_W_ET = "init_w_et";
        public static final String COLUMN_NAME_WEB_SDK_INIT_W_FLAG = "init_w_flag";
        public static final String COLUMN_NAME_WEB_SDK_START_BT = "start_bt";
        public static final String COLUMN_NAME_WEB_START_ET = "start_et";
        public static final String COLUMN_NAME_WEB_SDK_START_FLAG = "start_flag";
        public static final String COLUMN_NAME_WEB_SDK_VIEW_APPEAR_T = "view_appear_t";
        public static final String COLUMN_NAME_WEB_SDK_ADDJSON = "addjson";
        public static final String COLUMN_NAME_WEB_SDK_UUID = "uuid";
        public static final String COLUMN_NAME_WEB_SDK_IF_JS_PL = "if_js_pl";
        public static final String COLUMN_NAME_WEB_SDK_LEADVIDEO_FLAG = "leadvideo_flag";
        public static final String COLUMN_NAME_WEB_SDK_LEAD_IS_OL = "lead_is_ol";
        public static final String COLUMN_NAME_WEB_SDK_LEADVIDEO_RESULT = "leadvideo_result";
        public static final String COLUMN_NAME_WEB_SDK_LEADVIDEO_FIRST_FRAME = "first_frame";


        public static final int NUMBER_OF_COLUMNS = 18;
    }

    /**
     * Column names of the analytics table. event_name and extra_params match TgaEventEntry's names
     * but belong to a different table.
     */
    abstract static class EventAnalyzeEntry implements BaseColumns {
        public static final String TABLE_NAME = "eventAnylize";
        public static final String COLUMN_NAME_EVENT_NAME = "event_name";
        public static final String COLUMN_NAME_EXTRA = "extra_params";
        public static final String COLUMN_NAME_EVENT_ID = "event_id";
    }

    /**
     * Column names of the events queue; type is the key used for loading and clearing.
     */
    abstract static class EventEntry implements BaseColumns {
        public static final String TABLE_NAME = "events";
        public static final String COLUMN_NAME_EVENT_ID = "eventid";
        public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
        public static final String COLUMN_NAME_TYPE = "type";
        public static final String COLUMN_NAME_DATA = "data";
        public static final int NUMBER_OF_COLUMNS = 4;
    }

    /**
     * COLUMN_NAME_ID repeats the _id name that BaseColumns already provides as _ID.
     */
    abstract static class TgaEventEntry implements BaseColumns {
        public static final String TABLE_NAME = "tgaEvent";
        public static final String COLUMN_NAME_EVENT_NAME = "event_name";
        public static final String COLUMN_NAME_EXTRA = "extra_params";
        public static final String COLUMN_NAME_ID = "_id";
    }

    /**
     * Column names of the resources table, whose rows link a creative to its cached files.
     */
    abstract static class ResourceEntry implements BaseColumns {
        public static final String TABLE_NAME = "resources";
        public static final String COLUMN_NAME_COMPAIGN_ID = "campaignid";
        public static final String COLUMN_NAME_CREATIVE_ID = "creativeid";
        public static final String COLUMN_NAME_MD5 = "mdfive";
        public static final String COLUMN_NAME_SRCURL = "srcurl";
        public static final String COLUMN_NAME_TIMESTAMP_CREATE = "timestamp_create";
        public static final String COLUMN_NAME_TIMESTAMP_UPDATE = "timestamp_update";
        public static final String COLUMN_NAME_VERSION = "version";
        public static final String COLUMN_NAME_STATUS_DOWNLOAD = "status_download";
        /**
         * getContentValuesForCacheResouce writes getStatusDownload into this column, and
         * getCachedCreativeIds and getErrorCreativeIds filter on it.
         */
        public static final String COLUMN_NAME_AVAILABLE = "status_available";
        public static final String COLUMN_NAME_AVAILABLE_HEADVIDEO = "status_available_headvieo";
        public static final String COLUMN_NAME_CACHE_PATH = "cache_path";
        public static final String COLUMN_NAME_PRECACHE_PATH = "precache_path";
        public static final String COLUMN_NAME_OFFERTYPE = "offerType";
        public static final String COLUMN_NAME_LEADVIDEOPATH = "leadvideopath";
        /**
         * The lead video size column. The eviction for IGE creatives sums this column.
         */
        public static final String COLUMN_NAME_HEADVIDEO_APPSIZE = "ige_leadvideo_filesize";
        public static final String COLUMN_NAME_PID = "pid";
        public static final String COLUMN_NAME_APPSIZE = "app_size";
        public static final int NUMBER_OF_COLUMNS = 10;
    }

    /**
     * Column names of the offers table. The same names recur in the three offer-shaped tables
     * below.
     */
    abstract static class OfferEntry implements BaseColumns {
        public static final String TABLE_NAME = "offers";
        public static final String COLUMN_NAME_COMPAIGN_ID = "campaignid";
        public static final String COLUMN_NAME_CREATIVE_ID = "creativeid";
        public static final String COLUMN_NAME_MD5 = "mdfive";
        public static final String COLUMN_NAME_SRCURL = "srcurl";
        public static final String COLUMN_NAME_VERSION = "version";
        public static final String COLUMN_NAME_TYPE = "offerType";
        public static final String COLUMN_NAME_APPSIZE = "app_size";
    }

    abstract static class PlayIconEntry implements BaseColumns {
        public static final String TABLE_NAME = "playIcon";
        public static final String COLUMN_NAME_COMPAIGN_ID = "campaignid";
        public static final String COLUMN_NAME_CREATIVE_ID = "creativeid";
        public static final String COLUMN_NAME_MD5 = "mdfive";
        public static final String COLUMN_NAME_SRCURL = "srcurl";
        public static final String COLUMN_NAME_VERSION = "version";
        public static final String COLUMN_NAME_TYPE = "offerType";
        public static final String COLUMN_NAME_APPSIZE = "app_size";
    }

    /**
     * Column names of the cover cache table.
     */
    abstract static class LocalIconCache implements BaseColumns {
        public static final String TABLE_NAME = "LocalIcon";
        public static final String COLUMN_NAME_SRCURL = "srcurl";
        public static final String COLUMN_NAME_CREATETIME = "create_time";
        public static final String COLUMN_NAME_UPDATATIME = "updata_time";
        public static final String COLUMN_NAME_COVERPATH = "cover_path";
    }

    /**
     * Column names of the rewardOffer table, which has no app_size column.
     */
    abstract static class BestOfferEntry implements BaseColumns {
        public static final String TABLE_NAME = "rewardOffer";
        public static final String COLUMN_NAME_COMPAIGN_ID = "campaignid";
        public static final String COLUMN_NAME_CREATIVE_ID = "creativeid";
        public static final String COLUMN_NAME_MD5 = "mdfive";
        public static final String COLUMN_NAME_SRCURL = "srcurl";
        public static final String COLUMN_NAME_VERSION = "version";
        public static final String COLUMN_NAME_TYPE = "offerType";
    }


    /**
     * Column names of the AllOfferCampaigIds table.
     */
    abstract static class AllCampaigIdsEntry implements BaseColumns {
        public static final String TABLE_NAME = "AllOfferCampaigIds";
        public static final String COLUMN_NAME_COMPAIGN_ID = "campaignid";
        public static final String COLUMN_NAME_CREATIVE_ID = "creativeid";
        public static final String COLUMN_NAME_MD5 = "mdfive";
        public static final String COLUMN_NAME_SRCURL = "srcurl";
        public static final String COLUMN_NAME_VERSION = "version";
        public static final String COLUMN_NAME_TYPE = "offerType";
    }

    /**
     * Replaces the offers table with the given list: every row is deleted, then each offer is
     * inserted. A null or empty list returns first, so the table is never emptied here. Example: a
     * table holding A and B refreshed with C alone ends up holding only C. The delete and the
     * inserts are not wrapped in a transaction.
     */
    public void refreshAvailableOffers(List<Offer> offers, String type) {
        if (offers == null || offers.isEmpty()) {
            return;
        }

        try {
            SQLiteDatabase db = getDataBaseWithRetries(true);
            db.delete(OfferEntry.TABLE_NAME, null, null);
            for (Offer offer : offers) {
                ContentValues offerValues = getContentValuesForOffer(offer);
                if (db != null && offerValues != null && db.isOpen()) {
                    db.insert(OfferEntry.TABLE_NAME, null, offerValues);
                }
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Appends the given offers to playIcon without deleting the existing rows, unlike the offers
     * and best-offer refreshes. The same campaign can therefore appear more than once across
     * calls.
     */
    public void refreshAvailablePlayIcon(List<Offer> offers, String type) {
        if (offers == null || offers.isEmpty()) {
            return;
        }

        try {
            SQLiteDatabase db = getDataBaseWithRetries(true);
            for (Offer offer : offers) {
                ContentValues offerValues = getContentValuesForOffer(offer);
                if (db != null && offerValues != null && db.isOpen()) {
                    db.insert(PlayIconEntry.TABLE_NAME, null, offerValues);
                }
            }

        } catch (Throwable e) {

        }
    }

    /**
     * Replaces the rewardOffer rows with the given list, in the same delete-then-insert order as
     * refreshAvailableOffers.
     */
    public void refreshAvailableBestOffer(List<Offer> offers, String type) {
        if (offers == null || offers.isEmpty()) {
            return;
        }

        try {
            SQLiteDatabase db = getDataBaseWithRetries(true);
            db.delete(BestOfferEntry.TABLE_NAME, null, null);
            for (Offer offer : offers) {
                ContentValues offerValues = getContentValuesForOffer(offer);
                if (db != null && offerValues != null && db.isOpen()) {
                    db.insert(BestOfferEntry.TABLE_NAME, null, offerValues);
                }
            }

        } catch (Throwable e) {

        }
    }

    /**
     * Reads every rewardOffer row into an Offer, passing an empty string as the sixth constructor
     * argument. If the read fails, the offers collected so far are returned, or an empty list.
     */
    public ArrayList<Offer> getAllBestOffer() {
        ArrayList<Offer> offers = new ArrayList<Offer>();
        synchronized (offers) {
            try {
                Cursor cursor = getDataBaseWithRetries(false).query(
                        BestOfferEntry.TABLE_NAME,
                        null, null, null, null, null, null
                );
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {

                        String campaignid = cursor.getString(cursor.getColumnIndex(BestOfferEntry.COLUMN_NAME_COMPAIGN_ID));
                        String resourceUrl = cursor.getString(cursor.getColumnIndex(BestOfferEntry.COLUMN_NAME_SRCURL));
                        String version = cursor.getString(cursor.getColumnIndex(BestOfferEntry.COLUMN_NAME_VERSION));
                        String mdfive = cursor.getString(cursor.getColumnIndex(BestOfferEntry.COLUMN_NAME_MD5));
                        int offerType = cursor.getInt(cursor.getColumnIndex(BestOfferEntry.COLUMN_NAME_TYPE));
                        String creativeId = cursor.getString(cursor.getColumnIndex(BestOfferEntry.COLUMN_NAME_CREATIVE_ID));

                        Offer offer = new Offer(campaignid, resourceUrl, version, mdfive, offerType, "", creativeId);
                        offers.add(offer);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            } catch (Throwable e) {

            }
            return offers;
        }
    }

    /**
     * Reads every playIcon row into an Offer. The type is looked up through OfferEntry's constant,
     * which names the same offerType column.
     */
    public ArrayList<Offer> getAllPlayIcon() {
        ArrayList<Offer> offers = new ArrayList<Offer>();
        synchronized (offers) {
            try {
                Cursor cursor = getDataBaseWithRetries(false).query(
                        PlayIconEntry.TABLE_NAME,
                        null, null, null, null, null, null
                );
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {

                        String campaignid = cursor.getString(cursor.getColumnIndex(PlayIconEntry.COLUMN_NAME_COMPAIGN_ID));
                        String resourceUrl = cursor.getString(cursor.getColumnIndex(PlayIconEntry.COLUMN_NAME_SRCURL));
                        String version = cursor.getString(cursor.getColumnIndex(PlayIconEntry.COLUMN_NAME_VERSION));
                        String mdfive = cursor.getString(cursor.getColumnIndex(PlayIconEntry.COLUMN_NAME_MD5));
                        int offerType = cursor.getInt(cursor.getColumnIndex(OfferEntry.COLUMN_NAME_TYPE));
                        String creativeid = cursor.getString(cursor.getColumnIndex(PlayIconEntry.COLUMN_NAME_CREATIVE_ID));

                        Offer offer = new Offer(campaignid, resourceUrl, version, mdfive, offerType, "", creativeid);
                        offers.add(offer);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            } catch (Throwable e) {

            }
            return offers;
        }
    }

    /**
     * Upserts offers keyed on campaign id: it updates first and inserts only when no row matched.
     * Example: with A in the table and the list A and B, A's row is overwritten and B is added.
     * Rows already in the table but missing from the list stay.
     */
    public void initOffers(List<Offer> offers, String type) {
        if (offers == null || offers.isEmpty()) {
            return;
        }
        try {
            SQLiteDatabase db = getDataBaseWithRetries(true);
            for (Offer offer : offers) {
                ContentValues offerValues = getContentValuesForOffer(offer);
                if (db != null && offerValues != null && db.isOpen()) {
                    int count = db.update(OfferEntry.TABLE_NAME, offerValues, OfferEntry.COLUMN_NAME_COMPAIGN_ID + "=?",
                            new String[]{offer.getCampaignid()});
                    if (count <= 0) {
                        db.insert(OfferEntry.TABLE_NAME, null, offerValues);
                    }
                }
            }

        } catch (Throwable e) {

        }

    }

    /**
     * Returns the creative ids of resource rows whose status_available equals STATUS_DOWN_SUC. The
     * status is quoted in the SQL, but the column's INTEGER affinity makes SQLite compare it as a
     * number.
     */
    public ArrayList<String> getCachedCreativeIds() {
        ArrayList<String> creativeIds = new ArrayList<String>();
        try {
            SQLiteDatabase db = getDataBaseWithRetries(false);
            Cursor cursor = db.rawQuery(
                    "select " + ResourceEntry.COLUMN_NAME_CREATIVE_ID
                            + " from " + ResourceEntry.TABLE_NAME + " where " + ResourceEntry.COLUMN_NAME_AVAILABLE + "='" + CachedOffer.STATUS_DOWN_SUC + "'", null);
            if (!db.isOpen()) {
                db = getDataBaseWithRetries(false);
            }
            while (cursor.moveToNext()) {
                String creativeid = cursor.getString(cursor.getColumnIndex(ResourceEntry.COLUMN_NAME_CREATIVE_ID));
                creativeIds.add(creativeid);
            }
            cursor.close();

        } catch (Throwable e) {

        }

        return creativeIds;
    }

    /**
     * Collects the creative ids whose resource rows hold STATUS_UNZIP_MD5_FAIL, deletes those rows
     * and returns the ids, so a second call finds none of them. Only the database rows are
     * removed; the cached files stay on disk.
     */
    public ArrayList<String> getErrorCreativeIds() {
        ArrayList<String> creativeIds = new ArrayList<String>();

        try {
            SQLiteDatabase db = getDataBaseWithRetries(false);
            Cursor cursor = db.rawQuery(
                    "select " + ResourceEntry.COLUMN_NAME_CREATIVE_ID
                            + " from " + ResourceEntry.TABLE_NAME + " where " + ResourceEntry.COLUMN_NAME_AVAILABLE + "='" + CachedOffer.STATUS_UNZIP_MD5_FAIL + "'" + " or " + ResourceEntry.COLUMN_NAME_AVAILABLE + "='" + CachedOffer.STATUS_UNZIP_MD5_FAIL + "'", null);
            while (cursor.moveToNext()) {
                String creativeid = cursor.getString(cursor.getColumnIndex(ResourceEntry.COLUMN_NAME_CREATIVE_ID));
                creativeIds.add(creativeid);
            }
            cursor.close();
            if (creativeIds != null && creativeIds.size() > 0) {
                for (int i = 0; i < creativeIds.size(); i++) {
                    if (!db.isOpen()) {
                        db = getDataBaseWithRetries(true);
                    }
                    String creativeId = creativeIds.get(i);
                    // A null creative id is skipped, because Android rejects a null selection
                    // argument.
                    if (creativeId != null) {
                        db.delete(ResourceEntry.TABLE_NAME, ResourceEntry.COLUMN_NAME_CREATIVE_ID + "=?", new String[]{creativeId});
                    }
                }
            }

        } catch (Throwable e) {

        }


        return creativeIds;
    }

    /**
     * Campaign ids of every resources row, whatever its status. A campaign with several cached
     * creatives appears once per row.
     */
    public ArrayList<String> getAllResouceCampaignIds() {
        ArrayList<String> campaignids = new ArrayList<String>();
        synchronized (campaignids) {
            try {
                SQLiteDatabase db = getDataBaseWithRetries(false);
                Cursor cursor = db.rawQuery("select " + ResourceEntry.COLUMN_NAME_COMPAIGN_ID
                        + " from " + ResourceEntry.TABLE_NAME, null);
                if (!db.isOpen()) {
                    db = getDataBaseWithRetries(false);
                }
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {

                        String campaignid = cursor.getString(cursor.getColumnIndex(ResourceEntry.COLUMN_NAME_COMPAIGN_ID));
                        campaignids.add(campaignid);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            } catch (Throwable e) {

            }
            return campaignids;
        }
    }

    /**
     * Campaign ids currently held in the offers table, in query order.
     */
    public ArrayList<String> getAllInitOfferOrAppWallCampaignIds() {
        ArrayList<String> campaignids = new ArrayList<String>();
        synchronized (campaignids) {
            try {
                SQLiteDatabase db = getDataBaseWithRetries(false);
                Cursor cursor = db.rawQuery("select " + OfferEntry.COLUMN_NAME_COMPAIGN_ID
                        + " from " + OfferEntry.TABLE_NAME, null);
                if (!db.isOpen()) {
                    db = getDataBaseWithRetries(false);
                }
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {

                        String campaignid = cursor.getString(cursor.getColumnIndex(OfferEntry.COLUMN_NAME_COMPAIGN_ID));
                        campaignids.add(campaignid);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            } catch (Throwable e) {

            }
            return campaignids;
        }
    }


    /**
     * Campaign ids from the rewardOffer table.
     */
    public ArrayList<String> getAllBestOfferCampaignIds() {
        ArrayList<String> campaignids = new ArrayList<String>();
        synchronized (campaignids) {
            try {
                SQLiteDatabase db = getDataBaseWithRetries(false);
                Cursor cursor = db.rawQuery("select " + BestOfferEntry.COLUMN_NAME_COMPAIGN_ID
                        + " from " + BestOfferEntry.TABLE_NAME, null);
                if (!db.isOpen()) {
                    db = getDataBaseWithRetries(false);
                }
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {

                        String campaignid = cursor.getString(cursor.getColumnIndex(BestOfferEntry.COLUMN_NAME_COMPAIGN_ID));
                        campaignids.add(campaignid);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            } catch (Throwable e) {

            }
            return campaignids;
        }
    }

    /**
     * Campaign ids from the playIcon table, including repeats when refreshAvailablePlayIcon added
     * the same offer more than once.
     */
    public ArrayList<String> getAllPlayIconCampaignIds() {
        ArrayList<String> campaignids = new ArrayList<String>();
        synchronized (campaignids) {
            try {
                SQLiteDatabase db = getDataBaseWithRetries(false);
                Cursor cursor = db.rawQuery("select " + PlayIconEntry.COLUMN_NAME_COMPAIGN_ID
                        + " from " + PlayIconEntry.TABLE_NAME, null);
                if (!db.isOpen()) {
                    db = getDataBaseWithRetries(false);
                }
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {

                        String campaignid = cursor.getString(cursor.getColumnIndex(PlayIconEntry.COLUMN_NAME_COMPAIGN_ID));
                        campaignids.add(campaignid);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            } catch (Throwable e) {

            }
            return campaignids;
        }
    }


    /**
     * Campaign ids kept by insertOrUpdateAllCampaignIds.
     */
    public ArrayList<String> getAllCampaignIds() {
        ArrayList<String> campaignids = new ArrayList<String>();
        synchronized (campaignids) {
            try {
                SQLiteDatabase db = getDataBaseWithRetries(false);
                Cursor cursor = db.rawQuery("select " + AllCampaigIdsEntry.COLUMN_NAME_COMPAIGN_ID
                        + " from " + AllCampaigIdsEntry.TABLE_NAME, null);
                if (!db.isOpen()) {
                    db = getDataBaseWithRetries(false);
                }
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {

                        String campaignid = cursor.getString(cursor.getColumnIndex(AllCampaigIdsEntry.COLUMN_NAME_COMPAIGN_ID));
                        campaignids.add(campaignid);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            } catch (Throwable e) {

            }
            return campaignids;
        }
    }

    /**
     * type 1 returns every offers row. type 2 skips rows whose offerType is 4; the 4 is bound as
     * text, which the column's INTEGER affinity compares as a number. Any other type leaves the
     * cursor null, the exception from getCount is caught, and the result is an empty list.
     */
    public ArrayList<Offer> getAllOffers(int type) {
        ArrayList<Offer> offers = new ArrayList<Offer>();
        synchronized (offers) {
            try {
                SQLiteDatabase db = getDataBaseWithRetries(false);
                Cursor cursor = null;
                if (type == 1) {
                    cursor = db.query(
                            OfferEntry.TABLE_NAME,
                            null, null, null, null, null, null
                    );
                } else if (type == 2) {
                    cursor = db.query(
                            OfferEntry.TABLE_NAME,
                            null, OfferEntry.COLUMN_NAME_TYPE + " != ?", new String[]{
                                    "4"
                            }, null, null, null
                    );
                }
                if (!db.isOpen()) {
                    db = getDataBaseWithRetries(false);
                }
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {

                        String campaignid = cursor.getString(cursor.getColumnIndex(OfferEntry.COLUMN_NAME_COMPAIGN_ID));
                        String resourceUrl = cursor.getString(cursor.getColumnIndex(OfferEntry.COLUMN_NAME_SRCURL));
                        String version = cursor.getString(cursor.getColumnIndex(OfferEntry.COLUMN_NAME_VERSION));
                        String mdfive = cursor.getString(cursor.getColumnIndex(OfferEntry.COLUMN_NAME_MD5));
                        int offerType = cursor.getInt(cursor.getColumnIndex(OfferEntry.COLUMN_NAME_TYPE));
                        String creativeid = cursor.getString(cursor.getColumnIndex(OfferEntry.COLUMN_NAME_CREATIVE_ID));

                        Offer offer = new Offer(campaignid, resourceUrl, version, mdfive, offerType, "", creativeid);
                        offers.add(offer);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            } catch (Throwable e) {

            }
            return offers;
        }
    }

    /**
     * Counts the offers rows with count(*) and reads the single result from column 0; it returns 0
     * if the query fails.
     */
    public int getOffersSize() {
        int count = 0;
        try {
            SQLiteDatabase db = getDataBaseWithRetries(false);
            Cursor cursor = db.rawQuery("select count(*) from offers", null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
                cursor.close();
            }
        } catch (Throwable e) {

        }

        return count;
    }

    /**
     * Upserts campaign rows keyed on campaignid: update first, then insert when nothing matched. A
     * null offer in the list throws at getCampaignid, and the catch ends the loop, so the offers
     * after it are not stored.
     */
    public void insertOrUpdateAllCampaignIds(List<Offer> offers) {
        if (offers == null || offers.isEmpty()) {
            return;
        }
        try {
            SQLiteDatabase db = getDataBaseWithRetries(true);
            for (Offer offer : offers) {
                ContentValues offerValues = getContentValuesForOffer(offer);
                int count = db.update(AllCampaigIdsEntry.TABLE_NAME, offerValues,
                        AllCampaigIdsEntry.COLUMN_NAME_COMPAIGN_ID + "=?",
                        new String[]{offer.getCampaignid()});
                if (db != null && offerValues != null && db.isOpen()) {
                    if (count <= 0) {
                        db.insert(AllCampaigIdsEntry.TABLE_NAME, null, offerValues);
                    }
                }
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Records a creative's download state and then trims the cache for that kind of offer. The
     * resources row is upserted first. The stored sizes of that kind are then summed in
     * update-time order, and after a successful download that puts the total over its limit, the
     * oldest rows and their files are removed. Play icons follow a separate rule based on the
     * hidden map and the pid.
     */
    public void insertOrUpdateCacheStatus(CachedOffer cachedOffer, int mode) {
        if (cachedOffer == null) {
            return;
        }
        synchronized (cachedOffer) {
            try {
                SQLiteDatabase db = getDataBaseWithRetries(true);
                ContentValues offerValues = getContentValuesForCacheResouce(cachedOffer);
                if (db != null && offerValues != null) {
                    // Matching on both creative id and offer type gives the same creative one row
                    // per offer type.
                    int count = db.update(ResourceEntry.TABLE_NAME, offerValues,
                            ResourceEntry.COLUMN_NAME_CREATIVE_ID + "=?"
                                    + " and " + ResourceEntry.COLUMN_NAME_OFFERTYPE + "=?"
                            ,
                            new String[]{cachedOffer.getCreativeid(), cachedOffer.getOfferType() + ""});
                    if (count <= 0) {
                        db.insert(ResourceEntry.TABLE_NAME, null, offerValues);
                    }
                    // Fallback limits for when the config is not ready or has no cache settings.
                    // They use the same units as the stored app_size and lead video size values.
                    double diskTotalMaxSize = 30;
                    double leadVideoMaxSize = 10;
                    if (SenSdkCore.getInstance().isConfigReady() && SenSdkCore.getInstance().getConfig().getCacheSettings() != null) {
                        if (cachedOffer.getOfferType() == Offer.OFFER_TYPE_PLAY_ICON) {
                            SenSdkCore.getInstance().getConfig().getCacheSettings().getPlayIconMaxSize();
                        } else if (cachedOffer.getOfferType() == Offer.OFFER_TYPE_IVE || cachedOffer.getOfferType() == Offer.OFFER_TYPE_VIDEO) {
                            // For IVE and video creatives, the disk limit becomes the webview
                            // limit plus the lead video limit, combined through ImageUtils.add2. A
                            // non-numeric setting throws from parseDouble, and the outer catch
                            // then ends the method after the upsert, with no trimming.
                            String webviewMaxS = SenSdkCore.getInstance().getConfig().getCacheSettings().getWebviewMaxSize();
                            String leadvideoMaxS = SenSdkCore.getInstance().getConfig().getCacheSettings().getLeadVideoMaxSize();
                            diskTotalMaxSize = ImageUtils.add2(Double.parseDouble(webviewMaxS), Double.parseDouble(leadvideoMaxS));
                        } else if (cachedOffer.getOfferType() == Offer.OFFER_TYPE_IGE) {
                            // For IGE creatives, the lead video limit becomes the app limit plus
                            // the lead video limit.
                            String appMaxS = SenSdkCore.getInstance().getConfig().getCacheSettings().getAppMaxSize();
                            String leadvideoMaxS = SenSdkCore.getInstance().getConfig().getCacheSettings().getLeadVideoMaxSize();
                            leadVideoMaxSize = ImageUtils.add2(Double.parseDouble(appMaxS), Double.parseDouble(leadvideoMaxS));
                        }
                    }

                    // resCreativeIds holds the creatives that are still listed, taken from
                    // playIcon for play icons or from the offers table otherwise. jsonCreativeIds
                    // holds the values of offerManager's playIconHidden map.
                    ArrayList<String> resCreativeIds = new ArrayList<String>();
                    ArrayList<String> jsonCreativeIds = new ArrayList<String>();
                    if (cachedOffer.getOfferType() == Offer.OFFER_TYPE_PLAY_ICON) {
                        ArrayList<Offer> offers = getAllPlayIcon();
                        if (offers != null && offers.size() > 0) {
                            for (Offer offer : offers) {
                                resCreativeIds.add(offer.getCreativeid());
                            }
                        }
                    } else {
                        // getAllOffers(1) reads every offers row, whatever its type.
                        ArrayList<Offer> offers = getAllOffers(1);
                        if (offers != null && offers.size() > 0) {
                            for (Offer offer : offers) {
                                resCreativeIds.add(offer.getCreativeid());
                            }
                        }
                    }
                    // Skipped when offerManager or its map is null. jsonCreativeIds then stays
                    // empty, so the play icon trimming below does not run.
                    if (SenSdkCore.getInstance().offerManager != null && SenSdkCore.getInstance().offerManager.playIconHidden != null) {
                        for (String key : ((AbstractMap<String, String>) SenSdkCore.getInstance().offerManager.playIconHidden).keySet()) {
                            String creativeId = ((AbstractMap<String, String>) SenSdkCore.getInstance().offerManager.playIconHidden).get(key);
                            jsonCreativeIds.add(creativeId);
                        }
                    }

                    if (!db.isOpen()) {
                        db = getDataBaseWithRetries(true);
                    }
                    Cursor cursor = null;
                    // All three queries sort by timestamp_update ascending, so each list built
                    // below starts with the least recently written row, and eviction depends on
                    // that order. Play icon and IGE rows are limited to their own type. Other
                    // kinds take every row whose offerType is not 4.
                    if (cachedOffer.getOfferType() == Offer.OFFER_TYPE_PLAY_ICON) {
                        cursor = db.rawQuery("select " + ResourceEntry._ID + ", "
                                        + ResourceEntry.COLUMN_NAME_CACHE_PATH + ", "
                                        + ResourceEntry.COLUMN_NAME_CREATIVE_ID + ", "
                                        + ResourceEntry.COLUMN_NAME_TIMESTAMP_UPDATE + ", "
                                        + ResourceEntry.COLUMN_NAME_APPSIZE + ", "
                                        + ResourceEntry.COLUMN_NAME_OFFERTYPE + ", "
                                        + ResourceEntry.COLUMN_NAME_HEADVIDEO_APPSIZE + ", "
                                        + ResourceEntry.COLUMN_NAME_LEADVIDEOPATH + ", "
                                        + ResourceEntry.COLUMN_NAME_PID
                                        + " from " + ResourceEntry.TABLE_NAME + " where " + ResourceEntry.COLUMN_NAME_OFFERTYPE + " = " + cachedOffer.getOfferType()
                                        + " ORDER BY " + ResourceEntry.COLUMN_NAME_TIMESTAMP_UPDATE + " ASC"
                                , null);
                    } else if (cachedOffer.getOfferType() == Offer.OFFER_TYPE_IGE) {
                        cursor = db.rawQuery("select " + ResourceEntry._ID + ", "
                                        + ResourceEntry.COLUMN_NAME_CACHE_PATH + ", "
                                        + ResourceEntry.COLUMN_NAME_CREATIVE_ID + ", "
                                        + ResourceEntry.COLUMN_NAME_TIMESTAMP_UPDATE + ", "
                                        + ResourceEntry.COLUMN_NAME_APPSIZE + ", "
                                        + ResourceEntry.COLUMN_NAME_OFFERTYPE + ", "
                                        + ResourceEntry.COLUMN_NAME_HEADVIDEO_APPSIZE + ", "
                                        + ResourceEntry.COLUMN_NAME_LEADVIDEOPATH + ", "
                                        + ResourceEntry.COLUMN_NAME_PID
                                        + " from " + ResourceEntry.TABLE_NAME + " where " + ResourceEntry.COLUMN_NAME_OFFERTYPE + " = " + cachedOffer.getOfferType()
                                        + " ORDER BY " + ResourceEntry.COLUMN_NAME_TIMESTAMP_UPDATE + " ASC"
                                , null);
                    } else {
                        cursor = db.rawQuery("select " + ResourceEntry._ID + ", "
                                        + ResourceEntry.COLUMN_NAME_CACHE_PATH + ", "
                                        + ResourceEntry.COLUMN_NAME_CREATIVE_ID + ", "
                                        + ResourceEntry.COLUMN_NAME_TIMESTAMP_UPDATE + ", "
                                        + ResourceEntry.COLUMN_NAME_APPSIZE + ", "
                                        + ResourceEntry.COLUMN_NAME_OFFERTYPE + ", "
                                        + ResourceEntry.COLUMN_NAME_HEADVIDEO_APPSIZE + ", "
                                        + ResourceEntry.COLUMN_NAME_LEADVIDEOPATH + ", "
                                        + ResourceEntry.COLUMN_NAME_PID
                                        + " from " + ResourceEntry.TABLE_NAME + " where " + ResourceEntry.COLUMN_NAME_OFFERTYPE + " != 4"
                                        + " ORDER BY " + ResourceEntry.COLUMN_NAME_TIMESTAMP_UPDATE + " ASC",
                                null);
                    }
                    // Running sums over every selected row, including the rows that will stay.
                    double leadVideoSizeTotal = 0;
                    double appSizeTotal = 0;

                    ArrayList<OfferInfo> deletJsonOfferInfos = new ArrayList<OfferInfo>();
                    ArrayList<OfferInfo> deletResOfferInfos = new ArrayList<OfferInfo>();
                    ArrayList<OfferInfo> resOfferInfos = new ArrayList<OfferInfo>();
                    ArrayList<OfferInfo> jsonOfferInfos = new ArrayList<OfferInfo>();
                    try {
                        if (cursor != null && cursor.moveToFirst()) {
                            do {
                                // Each row is carried in an OfferInfo whose fields are reused:
                                // category holds the update time, appId the row id, name the pid,
                                // title the creative id, subtitle the cache path, packageName the
                                // app size, iconUrl the lead video path and url the lead video
                                // size. deletedFile and deletedCleanResouceBean read the values
                                // back from these same fields.
                                OfferInfo offerInfo = new OfferInfo();
                                int id = cursor.getInt(cursor.getColumnIndex(ResourceEntry._ID));
                                String creativeid = cursor.getString(cursor.getColumnIndex(ResourceEntry.COLUMN_NAME_CREATIVE_ID));
                                String path = cursor.getString(cursor.getColumnIndex(ResourceEntry.COLUMN_NAME_CACHE_PATH));
                                String updateTime = "" + cursor.getLong(cursor.getColumnIndex(ResourceEntry.COLUMN_NAME_TIMESTAMP_UPDATE));
                                String appsize = cursor.getString(cursor.getColumnIndex(ResourceEntry.COLUMN_NAME_APPSIZE));
                                String leadPath = cursor.getString(cursor.getColumnIndex(ResourceEntry.COLUMN_NAME_LEADVIDEOPATH));
                                String leadVideoSize = cursor.getString(cursor.getColumnIndex(ResourceEntry.COLUMN_NAME_HEADVIDEO_APPSIZE));
                                String pid = cursor.getString(cursor.getColumnIndex(ResourceEntry.COLUMN_NAME_PID));
                                // A null or empty lead video size becomes 0 so that parseDouble
                                // can sum it.
                                if (leadVideoSize == null || TextUtils.isEmpty(leadVideoSize)) {
                                    leadVideoSize = "0";
                                }
                                int offertype = cursor.getInt(cursor.getColumnIndex(ResourceEntry.COLUMN_NAME_OFFERTYPE));


                                appSizeTotal = ImageUtils.add2(appSizeTotal, Double.parseDouble(appsize));
                                leadVideoSizeTotal = ImageUtils.add2(leadVideoSizeTotal, Double.parseDouble(leadVideoSize));
                                offerInfo.setOfferType(offertype);
                                offerInfo.setCategory(updateTime);
                                offerInfo.setAppId(id);
                                offerInfo.setName(pid);
                                offerInfo.setTitle(creativeid);
                                offerInfo.setSubtitle(path);
                                offerInfo.setPackageName(appsize);
                                offerInfo.setIconUrl(leadPath);
                                offerInfo.setUrl(leadVideoSize);
                                // Each row lands in exactly one of the two hidden-map lists and in
                                // exactly one of the two still-listed lists.
                                if (jsonCreativeIds.contains(creativeid)) {
                                    deletJsonOfferInfos.add(offerInfo);
                                } else {
                                    jsonOfferInfos.add(offerInfo);
                                }

                                if (resCreativeIds.contains(creativeid)) {
                                    resOfferInfos.add(offerInfo);
                                } else {
                                    deletResOfferInfos.add(offerInfo);
                                }
                            } while (cursor.moveToNext());

                        }
                        // Play icons are trimmed only after a successful download, and only when
                        // some cached row's creative is in the hidden map. In that case each row
                        // not in the map is deleted with its file if its pid equals the new
                        // entry's pid or if it has no pid.
                        if (cachedOffer.getOfferType() == Offer.OFFER_TYPE_PLAY_ICON) {
                            if (cachedOffer.getStatusDownload() == CachedOffer.STATUS_DOWN_SUC) {
                                if (deletJsonOfferInfos.size() > 0) {
                                    for (OfferInfo offerInfo : jsonOfferInfos) {
                                        String pid = offerInfo.getName();
                                        String creativeId = offerInfo.getTitle();
                                        if (!TextUtils.isEmpty(pid)) {
                                            if (TextUtils.equals(pid, cachedOffer.getPid())) {
                                                deletedFile(db, offerInfo);
                                            }
                                        } else {
                                            if (TextUtils.isEmpty(pid)) {
                                                deletedFile(db, offerInfo);
                                            }
                                        }
                                    }
                                }
                            }
                        } else {

                            // IGE creatives are trimmed on the lead video total. Rows that are no
                            // longer listed are evicted first. The still-listed rows are used only
                            // when every row is still listed.
                            if (cachedOffer.getOfferType() == Offer.OFFER_TYPE_IGE) {
                                if (cachedOffer.getStatusDownload() == CachedOffer.STATUS_DOWN_SUC) {
                                    if (deletResOfferInfos.size() > 0) {
                                        if (ImageUtils.compare(leadVideoSizeTotal, leadVideoMaxSize) > 0) {
                                            deletedCleanResouceBean(db, cachedOffer, deletResOfferInfos, leadVideoSizeTotal, leadVideoMaxSize);
                                        }
                                    } else if (resOfferInfos.size() > 0) {
                                        if (ImageUtils.compare(leadVideoSizeTotal, leadVideoMaxSize) > 0) {
                                            deletedCleanResouceBean(db, cachedOffer, resOfferInfos, leadVideoSizeTotal, leadVideoMaxSize);
                                        }
                                    }
                                }
                            } else {
                                // Other kinds follow the same order, using the app size total
                                // against the disk limit.
                                if (cachedOffer.getStatusDownload() == CachedOffer.STATUS_DOWN_SUC) {
                                    if (deletResOfferInfos.size() > 0) {
                                        if (ImageUtils.compare(appSizeTotal, diskTotalMaxSize) > 0) {
                                            deletedCleanResouceBean(db, cachedOffer, deletResOfferInfos, appSizeTotal, diskTotalMaxSize);
                                        }
                                    } else if (resOfferInfos.size() > 0) {
                                        if (ImageUtils.compare(appSizeTotal, diskTotalMaxSize) > 0) {
                                            deletedCleanResouceBean(db, cachedOffer, resOfferInfos, appSizeTotal, diskTotalMaxSize);
                                        }
                                    }
                                }
                            }

                        }
                    } catch (Throwable e) {

                    }
                    // Closed after both the normal path and the caught-exception path of the inner
                    // try.
                    if (cursor != null) {
                        cursor.close();
                    }


                }

            } catch (Throwable e) {

            }
        }
    }

    /**
     * The list is walked in the order the query returned it, which is oldest update time first.
     * Rows are removed while the size is still over the limit, and the one that brings it within
     * the limit is removed too; the next pass breaks out on the count. Example: old size 35, limit
     * 30, entries of size 3 and 4 give 32 > 30 and then 28, so both are deleted and the loop stops.
     */
    private void deletedCleanResouceBean(SQLiteDatabase db, CachedOffer cachedOffer, ArrayList<OfferInfo> deletResOfferInfos
            , double oldCachedSize
            , double newCachedMaxSize) {
        double sumSize = 0.0;
        // 确定不符合要求的 bean
        int deletedBeanCount = 0;
        for (OfferInfo offerInfo : deletResOfferInfos) {
            // IGE rows count their lead video size and other rows their app size, matching the
            // totals that insertOrUpdateCacheStatus compared.
            if (offerInfo.getOfferType() != Offer.OFFER_TYPE_IGE) {
                sumSize += Double.parseDouble(offerInfo.getPackageName());
            } else {
                sumSize += Double.parseDouble(offerInfo.getUrl());
            }
            // The remainder is taken from the total passed in minus the cumulative sumSize, not
            // from a fresh sum over the table.
            double resultSize = ImageUtils.subtract2(oldCachedSize, sumSize);
            int result = ImageUtils.compare(resultSize, newCachedMaxSize);
            if (result > 0) {
                deletedFile(db, offerInfo);
                continue;
            }
            if (deletedBeanCount != 0) {
                break;
            }
            deletedFile(db, offerInfo);
            deletedBeanCount++;
        }
    }

    /**
     * Deletes one resources row by _id. Only when a row was removed does it delete the file: the
     * lead video path for IGE rows, the cache path otherwise. The file's parent directory is then
     * passed to StorageUtils.deleteEmptyDirectory.
     */
    private void deletedFile(SQLiteDatabase db, OfferInfo offerInfo) {
        int deleteIndex = db.delete(ResourceEntry.TABLE_NAME, ResourceEntry._ID + "=?", new String[]{offerInfo.getAppId() + ""});
        String cahcheDir = "";
        if (offerInfo.getOfferType() == Offer.OFFER_TYPE_IGE) {
            cahcheDir = offerInfo.getIconUrl();
        } else {
            cahcheDir = offerInfo.getSubtitle();
        }
        // An empty path skips the file step, so a row without a file is only removed from the
        // table.
        if (deleteIndex > 0 && !TextUtils.isEmpty(cahcheDir)) {
            File file1 = new File(cahcheDir);
            String fileParentPath = file1.getParentFile().getAbsolutePath();
            file1.delete();
            StorageUtils.deleteEmptyDirectory(fileParentPath);
        }
    }

    /**
     * Writes cover cache rows. mode 1 inserts, mode 2 updates every row with the same cover path,
     * and any other mode writes nothing. mode 1 does not check for an existing row, so inserting
     * the same cover twice gives two rows.
     */
    public void insertOrUpdateCacheStatus(CacheStatus cacheStatus, int mode) {
        if (cacheStatus == null) {
            return;
        }

        try {
            SQLiteDatabase db = getDataBaseWithRetries(true);
            ContentValues resourceValues = getContentValuesForCacheCover(cacheStatus, mode);
            if (db != null && resourceValues != null) {
                if (mode == 1) {
                    db.insert(LocalIconCache.TABLE_NAME, null, resourceValues);
                } else if (mode == 2) {
                    db.update(LocalIconCache.TABLE_NAME, resourceValues, LocalIconCache.COLUMN_NAME_COVERPATH + "=?",
                            new String[]{cacheStatus.getCoverPath()});
                }
            }

        } catch (Throwable e) {

        }
    }

    /**
     * Returns every cover row and deletes, with its file, each row whose updata_time is older than
     * the configured expiry in seconds; expired rows still appear in the result. Example:
     * updata_time 1000000 and now 1600000 give 600 s, so with an expiry of 300 the row is deleted.
     * Integer division truncates, so 300999 ms counts as 300 s and the row is kept.
     */
    public ArrayList<CacheStatus> getCacheCoverBeans() {
        ArrayList<CacheStatus> cacheStatuses = new ArrayList<CacheStatus>();
        synchronized (cacheStatuses) {
            try {
                SQLiteDatabase db = getDataBaseWithRetries(false);
                // The expiry is read before the query. If reading or parsing it throws, the catch
                // returns an empty list.
                long expireSeconds = Long.parseLong(SenSdkCore.getInstance().getConfig().getCacheSettings().getCoverExpireTime());
                Cursor cursor = db.query(LocalIconCache.TABLE_NAME,
                        null, null, null, null, null, null
                );
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {

                        String cover_path = cursor.getString(cursor.getColumnIndex(LocalIconCache.COLUMN_NAME_COVERPATH));
                        String create_time = cursor.getString(cursor.getColumnIndex(LocalIconCache.COLUMN_NAME_CREATETIME));
                        String updata_time = cursor.getString(cursor.getColumnIndex(LocalIconCache.COLUMN_NAME_UPDATATIME));

                        CacheStatus cacheStatus = new CacheStatus();
                        cacheStatus.setCoverPath(cover_path);
                        cacheStatus.setCreateTime(create_time);
                        cacheStatus.setUpdateTime(updata_time);
                        cacheStatuses.add(cacheStatus);

                        long currentTime = System.currentTimeMillis();
                        // A non-numeric updata_time throws here and ends the loop. The result then
                        // holds the rows collected up to and including this one.
                        long updateTime = Long.parseLong(updata_time);
                        if (((currentTime - updateTime) / 1000L) > expireSeconds) {
                            deletedCoverFile(db, cacheStatus);
                        }

                        cursor.moveToNext();
                    }
                }
                cursor.close();
            } catch (Throwable e) {

            }
        }
        return cacheStatuses;
    }


    /**
     * The cover row is matched by its path. The cover file is removed together with the row; its
     * directory only once empty, since all covers share it.
     */
    private void deletedCoverFile(SQLiteDatabase db, CacheStatus cacheStatus) {

        int deleteIndex = 0;
        String cover_path = cacheStatus.getCoverPath();
        // Concatenating with an empty string turns a null path into the text null for the match.
        deleteIndex = db.delete(LocalIconCache.TABLE_NAME, LocalIconCache.COLUMN_NAME_COVERPATH + "=?", new String[]{cover_path + ""});
        if (deleteIndex > 0 && !TextUtils.isEmpty(cover_path)) {
            File file1 = new File(cover_path);
            String fileParentPath = file1.getParentFile().getAbsolutePath();
            file1.delete();
            StorageUtils.deleteEmptyDirectory(fileParentPath);
        }
    }

    public ArrayList<CachedOffer> getCacheResouces() {
        return null;
    }


    public ArrayList<Offer> getCachedOffers(String status) {
        return null;
    }

    /**
     * Looks up the cached resource for an offer by creative id and version. It returns a
     * CachedOffer with only version and cache path set, taken from the first match, or null when
     * nothing matches or the query fails. The lock is taken on the offer itself, so a null offer
     * throws NullPointerException before the try.
     */
    public CachedOffer getCacheResouceByOffer(Offer offer) {
        CachedOffer bean = null;

        synchronized (offer) {
            try {
                String version = null;
                String cachepath = null;
                SQLiteDatabase db = getDataBaseWithRetries(false);
                Cursor cursor = db.query(ResourceEntry.TABLE_NAME, null,
                        ResourceEntry.COLUMN_NAME_CREATIVE_ID + " = ?" + " and "
                                + ResourceEntry.COLUMN_NAME_VERSION + " = ?", new String[]{
                                offer.getCreativeid(), offer.getVersion()

                        },
                        null, null, null);
                if (!db.isOpen()) {
                    db = getDataBaseWithRetries(true);
                }
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    version = cursor.getString(cursor.getColumnIndex(ResourceEntry.COLUMN_NAME_VERSION));
                    cachepath = cursor.getString(cursor.getColumnIndex(ResourceEntry.COLUMN_NAME_CACHE_PATH));
                    bean = new CachedOffer();
                    bean.setVersion(version);
                    bean.setCachePath(cachepath);
                }
                cursor.close();
            } catch (Throwable e) {

            }


            return bean;
        }
    }

    public int removeUnusedCache() {
        return 0;
    }
}
