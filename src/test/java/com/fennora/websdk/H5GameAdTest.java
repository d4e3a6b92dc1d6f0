/*
 * Robolectric tests that run a rewarded H5 game ad end to end through SenSdkCore, plus a few
 * checks on the game's views on their own. setUp records every listener callback as a short string
 * in events, inits the SDK, and waits until the bundle is installed and the offer reports it is
 * available. Each flow test calls show() to build the game activity from the intent the SDK
 * starts, then handshake() to play the page's init and start replies, and then calls the bridge
 * and moves the paused main-looper clock with idle() to reach timed branches. Assertions read
 * events, view visibility, started intents and the request bodies the server recorded, which
 * sent() searches. tearDown destroys the game screen and unpauses the Choreographer that setUp
 * paused.
 */
package com.fennora.websdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static com.fennora.sdk.StandInServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.fennora.sdk.R;
import com.fennora.sdk.StandInServerRule;
import com.fennora.sdk.listener.ConfigInitializerListener;
import com.fennora.sdk.listener.RewardedAdListener;
import com.fennora.sdk.model.SENError;
import com.fennora.sdk.sen.AdDialog;
import com.fennora.sdk.sen.SenSdkCore;
import com.fennora.websdk.activity.AdProtoWebviewActivity;
import com.fennora.websdk.activity.IGEWebviewPortraitActivity;
import com.fennora.websdk.activity.WebviewActivity;
import com.fennora.websdk.cache.StorageUtils;
import com.fennora.websdk.view.CircleZoomAnimHelper;
import com.fennora.websdk.view.IGECountDownView;
import com.fennora.websdk.view.RectView;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An H5 game ad shown for a type-3 rewarded offer, from the app's calls (init, loadRewardedAd,
 * showRewardedAd) against the stand-in server. Robolectric's WebView runs no script, so the test
 * plays the page: it calls the "ige" bridge as the bundle's index.html does. The game's ad badge
 * opens the privacy page.
 */
@RunWith(RobolectricTestRunner.class)
public class H5GameAdTest {
    /**
     * Placement id passed to both loadRewardedAd and showRewardedAd; the listener ignores its pid
     * argument, so events cannot tell placements apart.
     */
    private static final String PID = "rewarded_h5";
    /**
     * JUnit applies the rule around each test; server() gives the recorded request bodies and
     * baseUrl() the address the expected landing URLs are built from.
     */
    @Rule
    public StandInServerRule server = new StandInServerRule();
    /**
     * A copy-on-write list lets listener callbacks add entries while the test thread iterates it
     * in contains, frequency and toString without a ConcurrentModificationException.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Activity host;
    private SenSdkCore core;
    /**
     * Uptime at the moment the reward callback ran; Robolectric's SystemClock moves with idle(),
     * so comparing it with the connect time measures looper time, not wall time.
     */
    private long rewardedAt;
    /**
     * Kept so tearDown can finish the game activity's lifecycle; stays null in the tests that only
     * build single views.
     */
    private ActivityController<IGEWebviewPortraitActivity> screen;

    @Before
    public void setUp() throws Exception {
        // animation frames (the countdown ring) follow the test's clock instead of running to their end
        ShadowChoreographer.setPaused(true);
        // The plain host activity is the context for init and the activity whose next started
        // intent show() reads.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        core = SenSdkCore.getInstance();
        // Each callback appends a fixed string; the reward entry carries amount and name, so
        // "rewarded 50 coins" checks both at once.
        core.getListener().setRewardedListener(new RewardedAdListener() {
            public void onRewardedAdOpened(String pid) { events.add("opened"); }
            public void onRewardedAdStarted(String pid) { events.add("started"); }
            public void onRewardedAdEnded(String pid) { events.add("ended"); }
            public void onRewardedAdClosed(String pid) { events.add("closed"); }
            public void onRewardedAdAvailabilityChanged(String pid, boolean available, SENError error) { events.add("available " + available); }
            public void onRewardedAdRewarded(String pid, String name, String amount, String transactionId) {
                rewardedAt = SystemClock.uptimeMillis();
                events.add("rewarded " + amount + " " + name);
            }
            public void onRewardedAdShowFailed(String pid, SENError error) { events.add("show failed"); }
            public void onRewardedAdClicked(String pid, String offerId) { events.add("clicked " + offerId); }
        });
        // Init completes asynchronously; only success is recorded, so a failed init shows up as
        // the waitFor below giving up.
        core.init(host, "demo_app", "unit1", new ConfigInitializerListener() {
            public void onInitSuccess(boolean success) { events.add("init"); }
            public void onInitFailed(String error) { }
            public void onStillInProgressAfter15Secs() { }
        });
        waitFor("init", () -> events.contains("init"));
        // SenSdkCore's start installs the H5 bundle (as in WebSdkUpdateTest)
        waitFor("the H5 bundle", () -> new File(StorageUtils.getStoragePath(host, "h5"), "index.html").exists() && WebSdkManager.isReady());
        // The offer is loaded only after the bundle is ready; show() depends on the "available
        // true" entry awaited next.
        core.offerManager.loadRewardedAd(PID);
        waitFor("the offer", () -> events.contains("available true"));
    }

    @After
    public void tearDown() {
        if (screen != null) {
            // Pause, stop and destroy run in lifecycle order so the game activity does not outlive
            // its test.
            screen.pause().stop().destroy();
        }
        // Restores normal frame timing for later test classes.
        ShadowChoreographer.setPaused(false);
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task that falls due; idle(0) runs
        // only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * True as soon as any recorded body for path holds part as a plain substring, for example
     * sent("/viewed", "\"completed\":true").
     */
    private boolean sent(String path, String part) {
        for (String body : server.server().bodies(path)) {
            if (body.contains(part)) return true;
        }
        return false;
    }

    /** The app shows the ad; the game screen is built from the intent it starts. */
    private IGEWebviewPortraitActivity show() {
        // The SDK starts the game activity from host itself; getNextStartedActivity takes that
        // intent off the shadow's queue.
        core.offerManager.showRewardedAd(PID);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(IGEWebviewPortraitActivity.class.getName(), intent.getComponent().getClassName());
        // server texts with an apostrophe
        intent.putExtra("key_enddownbtntext", "Don't miss");
        intent.putExtra("ige_add_params", "{\"ige_log\":1,\"tip\":\"Don't wait\"}");
        // Only create runs here, so the URL loaded during onCreate can be checked before the rest
        // of the lifecycle.
        screen = Robolectric.buildActivity(IGEWebviewPortraitActivity.class, intent).create();
        String url = shadowOf((WebView) screen.get().findViewById(R.id.wv_play)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:") && url.endsWith("/h5/index.html"));
        // visible attaches the window, which gives the views the sizes that print() shows.
        return screen.start().postCreate(null).resume().visible().get();
    }

    /** The page loads and answers senSDK.init and senSDK.start as index.html does. */
    private JsBridge handshake(IGEWebviewPortraitActivity game) throws Exception {
        WebView web = game.findViewById(R.id.wv_play);
        ShadowWebView page = shadowOf(web);
        // Robolectric's WebView never finishes a page by itself, so the client callback is fired
        // by hand; the SDK answers by loading javascript:senSDK.init(...).
        page.getWebViewClient().onPageFinished(web, "file:///h5/index.html");
        assertTrue(page.getLastLoadedUrl().startsWith("javascript:senSDK.init("));
        // The object the SDK registered under "ige"; calling its methods directly stands in for
        // the page script's calls.
        JsBridge ige = (JsBridge) page.getJavascriptInterface("ige");
        ige.initCallback("init");
        // Runs the task that the init callback posted, which loads senSDK.start.
        idle(0);
        assertTrue(page.getLastLoadedUrl().startsWith("javascript:senSDK.start("));
        // The start argument is JSON built by the SDK: package name from the offer, device info,
        // and the ige_add_params extra parsed into igeAddParams.
        JSONObject start = arg(page.getLastLoadedUrl());
        assertEquals("com.example.game303", start.getString("pkgname"));
        assertTrue(start.getJSONObject("deviceInfo").get("userAgent") instanceof String);
        assertEquals("Don't wait", start.getJSONObject("igeAddParams").getString("tip"));
        // Connection is left to the caller, so each test picks success, failure, disconnect or
        // timeout.
        ige.startCallback("start");
        return ige;
    }

    /** The JSON text that a "javascript:f(...)" call hands the page as its one string argument. */
    private static JSONObject arg(String url) throws Exception {
        // Between the first '(' and the last ')' is a quoted script string; for
        // javascript:f("{\"a\":1}") it is "{\"a\":1}", which wrapped in [ ] parses as a JSON array
        // whose string item {"a":1} is then parsed again. This works only when the SDK quotes with
        // double quotes and JSON-style escapes.
        String literal = url.substring(url.indexOf('(') + 1, url.lastIndexOf(')'));
        return new JSONObject(new JSONArray("[" + literal + "]").getString(0));
    }

    /**
     * Dumps the view tree to standard output with id name, size, a hidden flag and any text;
     * nothing asserts on it.
     */
    private static void print(View v, String indent) {
        String id = v.getId() == View.NO_ID ? "" : " #" + v.getResources().getResourceEntryName(v.getId());
        System.out.println(indent + v.getClass().getSimpleName() + id + " " + v.getWidth() + "x" + v.getHeight()
                + (v.getVisibility() == View.VISIBLE ? "" : " hidden")
                + (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : ""));
        // The instanceof test sits in the loop condition, so a leaf view simply has no children to
        // visit.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            print(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }

    @Test
    public void playsTheGameRewardsAndCloses() throws Exception {
        IGEWebviewPortraitActivity game = show();
        JsBridge ige = handshake(game);
        // Taken just before the connect call, so the reward delay is measured from connection.
        long connectedAt = SystemClock.uptimeMillis();
        ige.onConnectSuccess("");
        idle(100);
        print(game.getWindow().getDecorView(), "");
        waitFor("the start", () -> events.contains("started"));
        // Once connected, the loading mask is gone and both top bars show.
        assertEquals(View.GONE, game.findViewById(R.id.mask).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.ige_topCenter).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.ige_topRight).getVisibility());
        // the loading bar is full, so its timer has stopped and takes no new task
        Field progressTimer = WebviewActivity.class.getDeclaredField("progressTimer");
        progressTimer.setAccessible(true);
        // java.util.Timer runs on its own thread on real time, not the looper clock, so a real
        // sleep lets it reach its cancel; scheduling on a cancelled Timer throws
        // IllegalStateException.
        Thread.sleep(200);
        assertThrows(IllegalStateException.class, () -> ((Timer) progressTimer.get(game)).schedule(new TimerTask() {
            public void run() { }
        }, 0));

        // the reward waits for the paid time (5 s)
        idle(3000);
        assertFalse(events.toString(), events.contains("rewarded 50 coins"));
        // 3100 + 2500 = 5600 ms, past 5000; waitFor still polls because the callback need not
        // arrive within this idle.
        idle(2500);
        waitFor("the reward", () -> events.contains("rewarded 50 coins"));
        // Both values come from SystemClock.uptimeMillis, so the difference is the looper time
        // advanced between connecting and rewarding.
        assertTrue(rewardedAt - connectedAt >= 5000);
        waitFor("the bonus report", () -> sent("/bonus", "\"campaign_id\":\"303\""));

        // the download button opens the jump URL (the click URL after its redirects)
        game.findViewById(R.id.ll_download_container).performClick();
        idle(100);
        waitFor("the click", () -> events.contains("clicked o303"));
        // The store intent is started from the application context, so it is read from the
        // application's shadow, not the game's.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(server.baseUrl() + "/files/landing.html?c=303", store.getDataString());

        // Ending the trial swaps the playing area for the end card.
        ige.trailEnd("");
        idle(100);
        assertEquals(View.VISIBLE, game.findViewById(R.id.wv_endcard).getVisibility());
        assertEquals(View.INVISIBLE, game.findViewById(R.id.ll_addView).getVisibility());
        WebView endcard = game.findViewById(R.id.wv_endcard);
        // Fired by hand as for the game page; the SDK then loads a script call whose argument
        // carries the ad data read below.
        shadowOf(endcard).getWebViewClient().onPageFinished(endcard, "file:///ec1.html");
        idle(0);
        JSONObject ad = arg(shadowOf(endcard).getLastLoadedUrl()).getJSONObject("ad");
        assertEquals("A small stand-in game", ad.getString("desc"));
        assertEquals("Don't miss", ad.getString("cta_text"));

        // Cleared so the frequency check at the end counts only closes caused by this click.
        events.clear();
        // Past the paid time the close button finishes the activity at once, unlike the early
        // close in the next test.
        game.findViewById(R.id.ige_topRight).performClick();
        idle(100);
        assertTrue(game.isFinishing());
        waitFor("the close", () -> events.contains("closed"));
        waitFor("the close report", () -> sent("/viewed", "\"completed\":true"));
        // Exactly one "closed" entry, so the close callback is not sent twice.
        assertEquals(events.toString(), 1, java.util.Collections.frequency(events, "closed"));
    }

    @Test
    public void closeBeforeThePaidTimeAsksInTheExitDialog() throws Exception {
        IGEWebviewPortraitActivity game = show();
        handshake(game).onConnectSuccess("");
        idle(1000);
        // About 1100 ms after connecting, well before the paid time.
        game.findViewById(R.id.ige_topRight).performClick();
        idle(100);
        assertTrue(AdDialog.isShowing());
        assertFalse(game.isFinishing());
        waitFor("the close click report", () -> sent("/viewed", "\"event\":\"close_no_bonus\""));
        // Even after the 5 s paid time has gone by, no reward comes while the exit dialog is open.
        idle(6000);
        assertFalse(events.toString(), events.contains("rewarded 50 coins"));
    }

    @Test
    public void adBadgeOpensThePrivacyPage() throws Exception {
        IGEWebviewPortraitActivity game = show();
        handshake(game).onConnectSuccess("");
        idle(100);
        View badge = game.findViewById(R.id.ige_topLeft);
        // Clicking iv_ad and then rl_sen inside the badge is the path that starts the privacy
        // activity; the state between the two clicks is not checked.
        badge.findViewById(R.id.iv_ad).performClick();
        badge.findViewById(R.id.rl_sen).performClick();
        Intent privacy = shadowOf(game).getNextStartedActivity();
        assertEquals(AdProtoWebviewActivity.class.getName(), privacy.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(AdProtoWebviewActivity.class, privacy).setup().get();
        // The privacy activity's WebView is the first child of the content frame.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(server.baseUrl() + "/files/landing.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void noAdTimeoutShowsTheFinishDialogAndReportsTheInterrupt() throws Exception {
        IGEWebviewPortraitActivity game = show();
        JsBridge ige = handshake(game);
        // no connection within the config's timeout_len (8 s): the page is asked for its data
        idle(8100);
        WebView web = game.findViewById(R.id.wv_play);
        assertEquals("javascript:senSDK.getIgeData()", shadowOf(web).getLastLoadedUrl());
        // Once the page returns its data, the finish dialog shows and no reward is given; timeout
        // is reported as reason 1.
        ige.reportIgeData("{\"score\":\"0\"}");
        idle(100);
        assertTrue(AdDialog.isShowing());
        assertFalse(events.contains("rewarded 50 coins"));
        waitFor("the interrupt report", () -> sent("/v2/interrupt", "\"reason\":\"1\""));
    }

    @Test
    public void disconnectShowsTheFinishDialogAndReportsTheInterrupt() throws Exception {
        IGEWebviewPortraitActivity game = show();
        JsBridge ige = handshake(game);
        ige.onConnectSuccess("");
        idle(100);
        ige.disconnect("{\"error\":\"lost\"}");
        // Disconnect is reported as reason 3 and ends with the same finish dialog as the timeout.
        idle(1100);
        assertTrue(AdDialog.isShowing());
        waitFor("the interrupt report", () -> sent("/v2/interrupt", "\"reason\":\"3\""));
    }

    @Test
    public void connectFailFallsBackToTheOnlinePageAndReportsTheInterrupt() throws Exception {
        IGEWebviewPortraitActivity game = show();
        JsBridge ige = handshake(game);
        // A failed connect opens the online video page instead and is reported as reason 2.
        ige.onConnectFail("no game server");
        idle(100);
        Intent fallback = shadowOf(game).getNextStartedActivity();
        // Matched by prefix, so any class whose name begins with VideoContainer passes.
        assertTrue(fallback.getComponent().getClassName().startsWith("com.fennora.sdk.sen.video.VideoContainer"));
        assertTrue(game.isFinishing());
        waitFor("the interrupt report", () -> sent("/v2/interrupt", "\"reason\":\"2\""));
    }

    @Test
    public void lowScoreShowsNoStars() {
        IGECountDownView bar = new IGECountDownView(host);
        // With "3.5" among these parameters the star row is INVISIBLE, which the test takes as a
        // low score.
        bar.setParams(0, "", "Game 303", "3.5", "", "Install");
        assertEquals(View.INVISIBLE, bar.findViewById(R.id.ll_star).getVisibility());
    }

    @Test
    public void circleAnimationReportsItsEndWhenItEnds() {
        events.clear();
        // create starts the animation; the listener records only the end of the out phase.
        new CircleZoomAnimHelper.Builder(host).setDuration(500).setCallerListener(new CircleZoomAnimHelper.OnAnimationListener() {
            public void onAnimationStartIn() { }
            public void onAnimationEndIn() { }
            public void onAnimationStartOut() { }
            public void onAnimationEndOut() { events.add("circle end"); }
        }).create();
        assertFalse(events.contains("circle end"));
        // Ten steps of 100 ms, 1000 ms in all, twice the set duration; with the Choreographer
        // paused, frames come only as the clock is advanced.
        for (int i = 0; i < 10; i++) {
            idle(100); // a frame at a time
        }
        assertTrue(events.contains("circle end"));
    }

    @Test
    public void rectViewStartsWithoutABuilder() {
        // Passing null for the last argument must not throw, either now or during the 600 ms of
        // frames that follow.
        new RectView(host, Color.BLACK, 255).start(true, null);
        idle(600);
    }
}
