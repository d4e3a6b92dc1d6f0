/*
 * Tests event storage and upload: each kind of report is stored in the SDK's database, sent to its
 * server path, and its rows removed once sent. setUp clears three singletons by reflection and
 * deletes senSdk.db, so each test begins with an empty store and instances bound to a fresh
 * activity. The second test puts its own HttpServer in front of the sync path to hold one upload
 * open while a new event is stored. It checks that only the rows sent are deleted and that a
 * refused upload deletes none.
 */
package com.fennora.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fennora.sdk.StandInServerRule;
import com.fennora.sdk.events.DataBaseStorage;
import com.fennora.sdk.events.ErrorData;
import com.fennora.sdk.events.EventAnalyzeData;
import com.fennora.sdk.events.ThinkingEventData;
import com.fennora.sdk.listener.AdWallListener;
import com.fennora.sdk.listener.ConfigInitializerListener;
import com.fennora.sdk.model.SENError;
import com.fennora.sdk.sen.SenSdkCore;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Analytics: events stored, sent to their endpoints and cleared, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    @Rule
    public StandInServerRule server = new StandInServerRule();
    private Activity activity;
    private DataBaseStorage db;

    /**
     * Sets each named static field to null. Each name must exist as a static field, or reflection
     * throws and setUp fails.
     */
    private static void reset(Class<?> type, String... fields) throws Exception {
        for (String name : fields) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Before
    public void setUp() throws Exception {
        reset(SenSdkCore.class, "instance");
        // EventTracker and DataBaseStorage keep a context in static fields too, so both the
        // instance and the stored context are cleared.
        reset(EventTracker.class, "instance", "appContext");
        reset(DataBaseStorage.class, "mInstance", "mContext");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Deletes the database file before getInstance opens it, so no rows remain from an earlier
        // test.
        activity.deleteDatabase("senSdk.db");
        db = DataBaseStorage.getInstance(activity);
    }

    private void start() throws Exception {
        final BlockingQueue<String> init = new LinkedBlockingQueue<>();
        SenSdkCore.getInstance().init(activity, "demo_app", "unit_1", new ConfigInitializerListener() {
            public void onInitSuccess(boolean fresh) { init.add("success"); }
            public void onInitFailed(String error) { init.add(error); }
            public void onStillInProgressAfter15Secs() { }
        });
        assertEquals("success", init.poll(20, TimeUnit.SECONDS));
    }

    /**
     * Joins all bodies sent to path and checks the parts against the whole, so the parts may come
     * from different batches. Polls 100 times at 100 ms.
     */
    private boolean received(String path, String... parts) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            StringBuilder all = new StringBuilder();
            for (String body : server.server().bodies(path)) all.append(body);
            boolean found = true;
            for (String part : parts) found &= all.toString().contains(part);
            if (found) return true;
            Thread.sleep(100);
        }
        return false;
    }

    /**
     * The callable is re-run each round so it sees the current rows; gives up after 100 polls of
     * 100 ms.
     */
    private static boolean emptied(Callable<List<?>> rows) throws Exception {
        for (int i = 0; i < 100 && !rows.call().isEmpty(); i++) Thread.sleep(100);
        return rows.call().isEmpty();
    }

    @Test
    public void reportsAreStoredSentAndCleared() throws Exception {
        start();
        // Both reports go out in a /sync_data batch under the standin_tga app id and are then
        // removed from the table.
        EventTracker.getInstance(activity).reportPreload("wall_1");
        EventTracker.getInstance(activity).reportShow("wall_1", "u1");
        assertTrue(received("/sync_data", "\"#app_id\":\"standin_tga\"", "\"#event_name\":\"preload\"",
                "\"#event_name\":\"show\"", "\"pid\":\"wall_1\""));
        // other events (the H5 update's api_cost) may still wait for their batch; these two were sent
        assertTrue(emptied(() -> {
            List<ThinkingEventData> mine = new ArrayList<>();
            for (ThinkingEventData e : db.loadTgaEvent()) if (!e.getEvent_name().equals("api_cost")) mine.add(e);
            return mine;
        }));

        // An event analyze row is sent to /event and then removed from its table.
        SenSdkCore.getInstance().saveEventAnalyze("wall_1", new EventAnalyzeData("appwallclick", 2,
                new JSONObject().put("offer_id", "o1")));
        assertTrue(received("/event", "\"event_name\":\"appwallclick\"", "\"offer_id\":\"o1\""));
        assertTrue(emptied(() -> db.loadEventAnylizes()));

        SenSdkCore.getInstance().getListener().setAdWallListener(new AdWallListener() {
            public void onAdWallAvailabilityChanged(String pid, boolean available, SENError error) { }
            public void onAdWallOpened(String pid) { }
            public void onAdWallShowFailed(String pid, SENError error) { }
            public void onAdWallRewarded(String pid, String name, String amount) { }
            public boolean onAdWallAdCredited(int amount, int balance, boolean refresh) { return false; }
            public void onGetAdWallAdCreditsFailed(SENError error) { }
            public void onAdWallClosed(String pid) { }
        });
        // The wrapper turns this availability failure into an error event stored under rv and sent
        // to /event; idling the main looper lets the posted work run.
        SenSdkCore.getInstance().getListener().onAdWallAvailabilityChanged("wall_none", false,
                new SENError(SENError.ERROR_CODE_NO_ADS_TO_SHOW, "none"));
        ShadowLooper.idleMainLooper();
        assertTrue(received("/event", "\"eventId\":302", "\"errorCode\":509"));
        assertTrue(emptied(() -> db.loadEvents("rv")));

        // reportError stores an interrupt row; the request sent to /v2/interrupt must carry this
        // ErrorData's request id and reason.
        SenSdkCore.getInstance().reportError("rewarded_video", new ErrorData("c1", "rewarded_video", 1L, "3", "2",
                "{}", "u", "s1", "o1", "req1", 5L, 0L, 1, 1, PingUtil.isPingSuccess(), PingUtil.getPingAddress(),
                7L, "1.0", "", null, "0", "uuid1", "1", "0", "0", "r", "f", "e"), true, 0, 1);
        assertTrue(received("/v2/interrupt", "\"reqid\":\"req1\"", "\"reason\":\"2\""));
        assertTrue(emptied(() -> db.loadErrors()));
    }

    @Test
    public void tgaUploadClearsOnlyWhatItSent() throws Exception {
        // arrived opens once the server holds the first upload's body; release holds every
        // response until the test lets it go.
        final CountDownLatch arrived = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        final BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
        // only the first upload is taken; any other (e.g. one a background event triggers) is refused
        final AtomicInteger calls = new AtomicInteger();
        // Port 0 lets the system pick a free port, read back from getAddress for the host
        // property.
        HttpServer sync = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        sync.createContext("/sync_data", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads the request body to its end before responding.
            for (int b; (b = in.read()) != -1; ) out.write(b);
            bodies.add(out.toString("UTF-8"));
            boolean first = calls.incrementAndGet() == 1;
            arrived.countDown();
            try {
                release.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) { }
            // -1 means the response has no body.
            exchange.sendResponseHeaders(first ? 200 : 500, -1);
            exchange.close();
        });
        sync.start();
        try {
            // uploadPendingTga runs without init here, so the core's context is set by reflection.
            Field context = SenSdkCore.class.getDeclaredField("context");
            context.setAccessible(true);
            context.set(SenSdkCore.getInstance(), activity.getApplicationContext());
            System.setProperty("fennora.host", "http://127.0.0.1:" + sync.getAddress().getPort());
            db.saveTgaEvent(new ThinkingEventData("a", new JSONObject()));
            db.saveTgaEvent(new ThinkingEventData("b", new JSONObject()));
            SenSdkCore.getInstance().uploadPendingTga();
            assertTrue(arrived.await(20, TimeUnit.SECONDS));
            // stored while the upload is on the wire: not sent, so it must stay
            db.saveTgaEvent(new ThinkingEventData("late", new JSONObject()));
            release.countDown();
            String sent = bodies.poll(20, TimeUnit.SECONDS);
            assertTrue(sent.contains("\"a\"") && sent.contains("\"b\"") && !sent.contains("late"));
            // Waits until "a" is no longer the first row, i.e. the sent rows were deleted; the
            // first row left must then be the late one.
            for (int i = 0; i < 100 && db.loadTgaEvent().get(0).getEvent_name().equals("a"); i++) Thread.sleep(100);
            List<ThinkingEventData> left = db.loadTgaEvent();
            assertEquals("late", left.get(0).getEvent_name());

            // a refused upload keeps every row
            SenSdkCore.getInstance().uploadPendingTga();
            assertTrue(bodies.poll(20, TimeUnit.SECONDS).contains("late"));
            Thread.sleep(500);
            assertEquals("late", db.loadTgaEvent().get(0).getEvent_name());
        } finally {
            // Restores the rule's host even when an assertion fails; stop(0) closes the server
            // without waiting.
            System.setProperty("fennora.host", server.baseUrl());
            sync.stop(0);
        }
    }
}
