/*
 * Tests SDK start-up and availability queries through the SenSdkCore singleton against the rule's
 * HTTP server. Each test begins with the singleton cleared by reflection and a new activity. start
 * runs init and blocks for the first listener result. Server side effects are checked by polling
 * the request bodies received at a path, and SDK state by asking the core and its offer manager.
 */
package com.fennora.sdk.sen;

import android.app.Activity;

import com.fennora.sdk.StandInServerRule;
import com.fennora.sdk.listener.AdWallListener;
import com.fennora.sdk.listener.ConfigInitializerListener;
import com.fennora.sdk.listener.ListenersWrapper;
import com.fennora.sdk.model.SENError;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The start and the availability checks through SenSdkCore as an app calls it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SenSdkCoreTest {
    @Rule
    public StandInServerRule server = new StandInServerRule();
    /**
     * Init callbacks may come from other threads; the blocking queue hands results to the test in
     * arrival order.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Clears the static instance field so that state from an earlier test is not seen here.
        Field instance = SenSdkCore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private String start(String appKey) throws InterruptedException {
        // Results are encoded as "success <fresh>" or "failed <error>", so a test can compare one
        // string.
        SenSdkCore.getInstance().init(activity, appKey, "unit_1", new ConfigInitializerListener() {
            public void onInitSuccess(boolean fresh) { results.add("success " + fresh); }
            public void onInitFailed(String error) { results.add("failed " + error); }
            public void onStillInProgressAfter15Secs() { }
        });
        // poll returns null when nothing arrives within 20 s, which then fails the caller's
        // comparison.
        return results.poll(20, TimeUnit.SECONDS);
    }

    /**
     * True once a single body posted to path contains every part. Polls 100 times at 100 ms, about
     * 10 s.
     */
    private boolean received(String path, String... parts) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (String body : server.server().bodies(path)) {
                boolean all = true;
                for (String part : parts) all &= body.contains(part);
                if (all) return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    @Test
    public void startFetchesTheConfigThenPreloads() throws Exception {
        // fresh is true here because the config was fetched from the server on this start; the
        // fallback test below expects false.
        assertEquals("success true", start("demo_app"));
        SenSdkCore core = SenSdkCore.getInstance();
        assertTrue(core.isConfigReady());
        // Wall type "5" for wall_video comes from the fetched config.
        assertEquals("5", core.findValidPlacement("wall_video").getWallType());
        // Start also posts device data and an initoffer request carrying the app key.
        assertTrue(received("/device", "\"aid\""));
        assertTrue(received("/initoffer", "\"app_key\":\"demo_app\""));
    }

    @Test
    public void listenerHearsCallbacksFromTheStartAndAfterOneThrows() throws Exception {
        // The wrapper is driven directly, without init. The listener's throw from onInitFailed
        // must neither escape the wrapper nor stop the next callback, and both results arrive in
        // call order.
        ListenersWrapper wrapper = new ListenersWrapper();
        wrapper.setConfigListener(new ConfigInitializerListener() {
            public void onInitSuccess(boolean fresh) { results.add("success " + fresh); }
            public void onInitFailed(String error) { results.add("failed " + error); throw new IllegalStateException(error); }
            public void onStillInProgressAfter15Secs() { }
        });
        wrapper.onInitFailed("first");
        wrapper.onInitSuccess(true);
        assertEquals("failed first", results.poll(5, TimeUnit.SECONDS));
        assertEquals("success true", results.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void missingConfigFailsTheStart() throws Exception {
        String result = start("no_such_app");
        // The failure text must carry the no-configuration error code; "" + turns the int into a
        // string for contains.
        assertTrue(result, result.startsWith("failed") && result.contains("" + SENError.ERROR_CODE_NO_CONFIGURATION_AVAILABLE));
        assertFalse(SenSdkCore.getInstance().isConfigReady());
        // With no config, AdHelper also reports ads unavailable.
        assertFalse(AdHelper.isAvailable(activity));
    }

    @Test
    public void failedFetchFallsBackToTheLastGoodConfig() throws Exception {
        assertEquals("success true", start("demo_app"));
        // Resets the singleton and activity, but the config stored by the first start remains, so
        // the second start has something to fall back to.
        setUp();
        // websdk.ApiUrls keeps its URLs in static fields: load it with the live host first.
        assertNotNull(com.fennora.websdk.ApiUrls.igeCheckUrl);
        // Points the SDK at a loopback address where the config fetch is expected to fail; success
        // false then means the stored config was used.
        System.setProperty("fennora.host", "http://127.0.0.1:1");
        assertEquals("success false", start("demo_app"));
        assertTrue(SenSdkCore.getInstance().isConfigReady());
        assertNotNull(SenSdkCore.getInstance().findValidPlacement("playicon_1"));
    }

    @Test
    public void availabilityAnswersFromWhatWasLoaded() throws Exception {
        assertEquals("success true", start("demo_app"));
        SenSdkCore core = SenSdkCore.getInstance();
        final BlockingQueue<String> walls = new LinkedBlockingQueue<>();
        core.getListener().setAdWallListener(new AdWallListener() {
            public void onAdWallAvailabilityChanged(String pid, boolean available, SENError error) { walls.add(pid + " " + available); }
            public void onAdWallOpened(String pid) { }
            public void onAdWallShowFailed(String pid, SENError error) { }
            public void onAdWallRewarded(String pid, String name, String amount) { }
            public boolean onAdWallAdCredited(int amount, int balance, boolean refresh) { return false; }
            public void onGetAdWallAdCreditsFailed(SENError error) { }
            public void onAdWallClosed(String pid) { }
        });
        // Before any loadAdWall, wall_1 is unavailable, and the check itself is reported to /event
        // with status 0 and reason 1.
        assertFalse(core.offerManager.isAdWallAvailable("wall_1", "u1", 1));
        assertTrue(received("/event", "\"placement_id\":\"wall_1\"", "\"status\":\"0\"", "\"reason\":\"1\""));

        // loadAdWall answers through the wall listener, polled with a 20 s limit.
        core.offerManager.loadAdWall("wall_1");
        assertEquals("wall_1 true", walls.poll(20, TimeUnit.SECONDS));
        assertTrue(core.offerManager.isAdWallAvailable("wall_1", "u2", 1));
        // The successful check is reported with the caller's uuid and status 1.
        assertTrue(received("/event", "\"uuid\":\"u2\"", "\"status\":\"1\""));
        assertEquals("#3F51B5", core.getWallStyle("wall_1").getBgColor());

        // Marking wall_1 as shown a millisecond ago makes the next check fail, reported with
        // reason 3.
        core.setLastShownTime("wall_1", System.currentTimeMillis() - 1);
        assertFalse(core.offerManager.isAdWallAvailable("wall_1", "u3", 1));
        assertTrue(received("/event", "\"uuid\":\"u3\"", "\"reason\":\"3\""));

        // wall_none loads nothing, reported as unavailable.
        core.offerManager.loadAdWall("wall_none");
        assertEquals("wall_none false", walls.poll(20, TimeUnit.SECONDS));
        assertFalse(core.offerManager.isAdWallAvailable("wall_none", "u4", 1));
        // rewarded_video was never loaded in this test, so it is not available.
        assertFalse(core.offerManager.isRewardedAvailable("rewarded_video", activity, 0));
        // the wall request's own analytics event, sent in a batch by the time the next one is stored
        assertTrue(received("/sync_data", "\"#event_name\":\"get_appwall_suc\"", "\"pid\":\"wall_1\""));
    }
}
