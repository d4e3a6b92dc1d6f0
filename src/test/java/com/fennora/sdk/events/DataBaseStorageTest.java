/*
 * Checks the SQLite store behind events, errors and caches against a fresh senSdk.db at schema
 * version 19. It covers which tables exist, that clears remove the oldest rows by count, and that
 * records survive a save and reload. It also checks that listener events stay apart per type in
 * time order, and that an expired cover loses both its file and its row.
 */
package com.fennora.sdk.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fennora.sdk.config.AdConfig;
import com.fennora.sdk.model.CacheStatus;
import com.fennora.sdk.sen.SenSdkCore;
import com.fennora.websdk.cache.StorageUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The senSdk.db rules the analytics jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DataBaseStorageTest {
    private DataBaseStorage db;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // Deleting the file first makes every test start from an empty database at version 19
        // rather than from rows left by another test.
        context.deleteDatabase("senSdk.db");
        db = new DataBaseStorage(context, "senSdk.db", 19);
    }

    @Test
    public void schemaHoldsTheEventTables() {
        SQLiteDatabase sql = db.getReadableDatabase();
        assertEquals(19, sql.getVersion());
        for (String table : new String[]{"events", "errors", "eventAnylize", "tgaEvent", "resources", "offers",
                "playIcon", "LocalIcon", "rewardOffer", "AllOfferCampaigIds"}) {
            // A count of 1 in sqlite_master means the table exists.
            Cursor c = sql.rawQuery("select count(*) from sqlite_master where type='table' and name=?", new String[]{table});
            c.moveToFirst();
            assertEquals(table, 1, c.getInt(0));
            c.close();
        }
    }

    @Test
    public void tgaClearRemovesTheOldestRowsOnly() throws Exception {
        for (String name : new String[]{"dnu", "dau", "show"}) {
            db.saveTgaEvent(new ThinkingEventData(name, new JSONObject().put("#type", "track")));
        }
        ArrayList<ThinkingEventData> loaded = db.loadTgaEvent();
        assertEquals(3, loaded.size());
        // Rows come back oldest first, by ascending id.
        assertTrue(loaded.get(0).getId() < loaded.get(1).getId());
        // the stored record carries its name and reloads unchanged
        assertEquals("dnu", loaded.get(0).toJsonObj().getString("#event_name"));
        // Clearing 2 drops the two oldest, dnu and dau, and leaves show; clearing 0 afterwards
        // removes nothing.
        db.clearTgaEvent(2);
        ArrayList<ThinkingEventData> rest = db.loadTgaEvent();
        assertEquals(1, rest.size());
        assertEquals("show", rest.get(0).getEvent_name());
        db.clearTgaEvent(0);
        assertEquals(1, db.loadTgaEvent().size());
    }

    @Test
    public void eventAnalyzeRecordStaysFlatAcrossReloads() throws Exception {
        // Saving a record that was itself loaded must give the same JSON as the original, so a
        // reload does not wrap the stored record again.
        db.saveEventAnylize(new EventAnalyzeData("ibclick", 4, new JSONObject().put("placement_id", "p1")));
        EventAnalyzeData once = db.loadEventAnylizes().get(0);
        db.saveEventAnylize(once);
        ArrayList<EventAnalyzeData> both = db.loadEventAnylizes();
        assertEquals(2, both.size());
        assertEquals(both.get(0).toJsonObj().toString(), both.get(1).toJsonObj().toString());
        assertEquals(4, both.get(1).getEvent_id());
        // Clearing 1 drops the oldest row, so the first one left is the second save.
        db.clearEventAnylizes(1);
        assertEquals(both.get(1).get_id(), db.loadEventAnylizes().get(0).get_id());
    }

    @Test
    public void listenerEventsAreKeptPerTypeInTimeOrder() throws Exception {
        IEventsStorageHelper storage = db;
        // Event 302 carries the earlier time (1000) though it is listed second, and loadEvents
        // returns it first.
        List<EventData> events = Arrays.asList(new EventData(17, 2000L, new JSONObject().put("status", "false")),
                new EventData(302, 1000L, new JSONObject().put("status", "true")));
        storage.saveEvents(events, "rv");
        storage.saveEvents(Arrays.asList(new EventData(1, new JSONObject())), "other");
        List<EventData> rv = storage.loadEvents("rv");
        assertEquals(302, rv.get(0).getEventId());
        assertEquals("true", new JSONObject(rv.get(0).getAdditionalData()).getString("status"));
        // Clearing rv leaves the rows saved under other.
        storage.clearEvents("rv");
        assertTrue(storage.loadEvents("rv").isEmpty());
        assertEquals(1, storage.loadEvents("other").size());
    }

    @Test
    public void expiredCoverGoesAloneWithItsRow() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The expiry limit comes from the config held by the SenSdkCore singleton, set here by
        // reflection with imageExpiryTime 60.
        Field config = SenSdkCore.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(SenSdkCore.getInstance(), new AdConfig(context, "app", "",
                "{\"code\":\"1\",\"data\":{\"imageExpiryTime\":\"60\"}}"));
        File dir = new File(StorageUtils.getStoragePath(context, "local_cover"));
        dir.mkdirs();
        long now = System.currentTimeMillis();
        File old = new File(dir, "old.png");
        File fresh = new File(dir, "fresh.png");
        for (File cover : new File[]{old, fresh}) {
            new FileOutputStream(cover).close();
            CacheStatus row = new CacheStatus();
            row.setCachePath(cover.getPath());
            row.setStampStart("" + now);
            // old was last updated 120000 ms ago and fresh now; with a limit of 60, only old is
            // expected to expire.
            row.setStampUpdate("" + (cover == old ? now - 120000 : now));
            // Flag 1 stores the row where the LocalIcon query below reads it.
            db.insertOrUpdateCacheStatus(row, 1);
        }
        try {
            // Reading the covers runs the expiry check; the finally clears the config so later
            // tests don't see it.
            db.getCacheCoverBeans();
        } finally {
            config.set(SenSdkCore.getInstance(), null);
        }
        assertFalse(old.exists());
        assertTrue("the other covers share the folder and stay", fresh.exists());
        Cursor c = db.getReadableDatabase().rawQuery("select cover_path from LocalIcon", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(fresh.getPath(), c.getString(0));
        c.close();
    }

    @Test
    public void errorReportSurvivesStorage() {
        IgeClientInfo info = new IgeClientInfo();
        info.setClick_offer(12L);
        // Filled with distinct values so a swapped column would show; the tenth, "req", comes back
        // as the old session id.
        db.saveError(new ErrorData("c1", "p1", 99L, "3", "2", "{}", "u", "s1", "o1", "req", 5L, 6L, 1, 1,
                true, "10.0.0.1", 7L, "1.0", "pst-line", info, "add", "uuid1", "1", "add", "0", "r", "f", "exp"));
        ArrayList<ErrorData> errors = db.loadErrors();
        assertEquals(1, errors.size());
        ErrorData e = errors.get(0);
        assertTrue(e.isDnsResult());
        assertEquals("10.0.0.1", e.getDnsIPAddress());
        assertEquals("req", e.getOldSessionid());
        // The nested IgeClientInfo round-trips too.
        assertEquals(12L, e.getIgeClientInfo().getClick_offer());
        db.clearErrors();
        assertTrue(db.loadErrors().isEmpty());
    }
}
