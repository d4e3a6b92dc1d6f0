/*
 * Drives rewarded ads from load to close. Each test loads and shows a placement through the SDK's
 * offer manager, then builds the container activity that the show asked to start. It then plays
 * the page's part by calling the Java bridge objects registered on the container's WebViews.
 * Outcomes are checked three ways: strings the Recorder listener appends to a shared list, request
 * bodies the rule's HTTP server has received, and view visibility or started intents read through
 * Robolectric shadows. Callbacks and uploads can land off the test thread, so happened and
 * received poll with sleeps, while main-looper work is flushed explicitly with idle or idleFor.
 */
package com.fennora.sdk.sen;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fennora.sdk.R;
import com.fennora.sdk.StandInServerRule;
import com.fennora.sdk.listener.RewardedAdListener;
import com.fennora.sdk.model.SENError;
import com.fennora.sdk.sen.video.VideoController;
import com.fennora.websdk.activity.AdProtoWebviewActivity;
import com.fennora.websdk.cache.StorageUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Showing a rewarded ad: showRewardedAd(pid) through the offer manager into the video and IVE
 * containers, against the stand-in server. Robolectric's WebView runs no JavaScript, so the tests
 * call the pages' bridges as the pages would.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardedShowTest {
    /**
     * The rule owns the HTTP server the SDK talks to, and startSdk hands back the host activity
     * that shows are started from.
     */
    @Rule
    public StandInServerRule server = new StandInServerRule();
    /**
     * Written from SDK callback threads and read by the test thread, hence the synchronized
     * wrapper. Entries are plain strings such as "rewarded rewarded_video coins 50", so tests can
     * match and count them exactly.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private Activity host;
    /**
     * Set by show and null before it, so the view and bridge helpers below can only be used after
     * a show.
     */
    private WebViewContainerActivity container;

    @Before
    public void setUp() throws Exception {
        // Registers the Recorder as the rewarded listener; every assertion on events depends on
        // this.
        host = server.startSdk(listeners -> listeners.setRewardedListener(new Recorder()));
    }

    /** Loads and shows the placement as an app does; the container it opens is created, then resumed. */
    private String show(String pid) throws Exception {
        // Waits for the availability callback, up to about 10 s, before asking for the show.
        SenSdkCore.getInstance().offerManager.loadRewardedAd(pid);
        assertTrue(happened("available " + pid));
        SenSdkCore.getInstance().offerManager.showRewardedAd(pid);
        // Robolectric does not launch activities, so the intent the show requested is taken from
        // the host's shadow and the activity is built by hand.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        // The container class is read from the intent rather than fixed here, so the same helper
        // serves both the video and the IVE container, which tests tell apart by type.
        @SuppressWarnings("unchecked")
        Class<WebViewContainerActivity> type = (Class<WebViewContainerActivity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<WebViewContainerActivity> controller = Robolectric.buildActivity(type, intent).create();
        container = controller.get();
        // Read between create and start, so this is the page the container loaded while being
        // created, before later lifecycle steps run.
        String page = shadowOf(play()).getLastLoadedUrl();
        controller.start().resume().visible();
        return page;
    }

    private WebView play() {
        return container.findViewById(R.id.san_wv_play);
    }

    private VideoController bridge() {
        // The object the container registered under VideoJsInterface; tests call its methods as
        // the page's script would.
        return (VideoController) shadowOf(play()).getJavascriptInterface("VideoJsInterface");
    }

    private void tap(int id) {
        container.findViewById(id).performClick();
        // Click handlers may post work to the main looper; idling runs that work before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int visibility(int id) {
        return container.findViewById(id).getVisibility();
    }

    private boolean happened(String event) throws InterruptedException {
        // Polls every 50 ms for up to 200 rounds, about 10 s. It returns false rather than
        // throwing, so the caller's assertTrue reports the miss.
        for (int i = 0; i < 200 && !events.contains(event); i++) {
            Thread.sleep(50);
        }
        return events.contains(event);
    }

    /**
     * True once a single body posted to path contains every part; parts split across two bodies do
     * not count. Polls 100 times at 50 ms, about 5 s.
     */
    private boolean received(String path, String... parts) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (String body : server.server().bodies(path)) {
                boolean all = true;
                // The non-short-circuit &= checks each part, and any miss leaves all false.
                for (String part : parts) all &= body.contains(part);
                if (all) return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private static File waitFor(File file) throws InterruptedException {
        // Waits up to about 5 s for a file the SDK writes in the background, then returns it
        // whether or not it appeared, leaving the existence check to the caller.
        for (int i = 0; i < 100 && !file.exists(); i++) Thread.sleep(50);
        return file;
    }

    @Test
    public void videoAdPlaysRewardsShowsTheEndCardAndCloses() throws Exception {
        File player = waitFor(new File(StorageUtils.getStoragePath(host, "localVideo"), "SAN-H5.html"));
        assertTrue("the config's player page is kept for the video container", player.exists());
        String page = show("rewarded_video");
        File endcard = waitFor(new File(StorageUtils.getStoragePath(host, "localEndcard"), "ec1/data/ec1.html"));
        assertTrue(endcard.exists());
        assertTrue(container instanceof com.fennora.sdk.sen.video.VideoContainerPortActivity);
        // The player page is loaded as a local file, with the video passed as the videoUrl query
        // parameter.
        assertTrue(page, page.startsWith("file://" + player.getPath() + "?videoUrl="));
        assertTrue(happened("opened rewarded_video"));
        // The mask covers the container until the player reports a start.
        assertEquals(View.VISIBLE, visibility(R.id.mask));

        VideoController video = bridge();
        // onStart is the moment the ad counts as started: the listener hears it, a /rendered
        // report names campaign 301, the mask goes away and the close button shows.
        video.onStart();
        assertTrue(happened("started rewarded_video"));
        assertTrue(received("/rendered", "\"campaign_id\":\"301\""));
        assertEquals(View.GONE, visibility(R.id.mask));
        assertEquals(View.VISIBLE, visibility(R.id.iv_close));
        WebView endcardView = container.findViewById(R.id.san_wv_endcard);
        assertEquals("file://" + endcard.getPath(), shadowOf(endcardView).getLastLoadedUrl());
        // Prints the view tree to the test output only; it asserts nothing.
        dump(container.getWindow().getDecorView(), "");

        // 4 of 10 s played is short of the reward; 10 of 10 earns 50 coins and a /bonus report for
        // the placement.
        video.onProgress(4, 10);
        assertFalse(events.contains("rewarded rewarded_video coins 50"));
        video.onProgress(10, 10);
        assertTrue(happened("rewarded rewarded_video coins 50"));
        assertTrue(received("/bonus", "\"placement_id\":\"rewarded_video\"", "\"amount\":\"50\""));
        // onStop ends the video: the player WebView becomes INVISIBLE, the HTML end card VISIBLE,
        // and an endcard view report says the reward can be given.
        video.onStop();
        assertTrue(happened("ended rewarded_video"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, play().getVisibility());
        assertEquals(View.VISIBLE, endcardView.getVisibility());
        assertTrue(received("/viewed", "\"event\":\"endcard\"", "\"can_reward\":1"));

        // Closing after completion reports completed true and finishes the container.
        tap(R.id.iv_close);
        assertTrue(happened("closed rewarded_video"));
        assertTrue(received("/viewed", "\"event\":\"close\"", "\"completed\":true"));
        assertTrue(container.isFinishing());
        // Leaves time for any late duplicate callback to arrive before the counts below are taken.
        Thread.sleep(300);
        assertEquals("the app hears the close once", 1, Collections.frequency(events, "closed rewarded_video"));
        assertEquals(1, Collections.frequency(events, "ended rewarded_video"));
    }

    @Test
    public void iveAdRewardsOnceAfterThePaidTime() throws Exception {
        String page = show("rewarded_ive");
        // The IVE page may be either a local index.html or the server's ive.html; both are
        // accepted.
        assertTrue(page, page.endsWith("/data/index.html") || page.contains("/files/ive.html"));
        // The IVE container registers its bridge under the same name as the video container, so
        // bridge() serves both.
        assertEquals("VideoJsInterface", container.getJsInterfaceName());
        VideoController ive = bridge();
        ive.onStart();
        assertTrue(happened("started rewarded_ive"));
        assertFalse(events.contains("rewarded rewarded_ive coins 50"));
        // Advancing the main looper's clock by 6 s runs the scheduled ticks past the offer's paid
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(happened("rewarded rewarded_ive coins 50"));
        // the ring stops where it rewarded: at the offer's paid time (5 s)
        assertEquals(5, container.getCurrentCostValue());
        ive.onStop();
        // A download action from the page reports a click for offer o302 and starts a store
        // ACTION_VIEW intent, which is taken from the application's shadow rather than the
        // container's.
        ive.doDownloadAction();
        assertTrue(happened("clicked rewarded_ive o302"));
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());

        tap(R.id.iv_close);
        assertTrue(happened("closed rewarded_ive"));
        // Exactly one reward for the whole show, even though the clock ran beyond the paid time.
        assertEquals(1, Collections.frequency(events, "rewarded rewarded_ive coins 50"));
        assertTrue(container.isFinishing());
    }

    @Test
    public void ivePageErrorShowsTheNoAdDialogAndReportsTheInterrupt() throws Exception {
        show("rewarded_ive");
        // A page error hides the player, shows the no-ad dialog and sends an interrupt with reason
        // 3 for campaign 302.
        bridge().onError();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdDialog.isDialogShowing());
        assertEquals(View.GONE, play().getVisibility());
        assertTrue(received("/v2/interrupt", "\"reason\":\"3\"", "\"campaignid\":\"302\""));
    }

    @Test
    public void endCardClickOpensTheStoreAndTheBadgeThePrivacyPage() throws Exception {
        show("rewarded_video");
        waitFor(new File(StorageUtils.getStoragePath(host, "localEndcard"), "ec1/data/ec1.html"));
        bridge().onStart();
        // The end card page's bridge is registered on the end card WebView under
        // EndcardJsInterface.
        EndcardBridge endcard = (EndcardBridge) shadowOf((WebView) container.findViewById(R.id.san_wv_endcard))
                .getJavascriptInterface("EndcardJsInterface");
        endcard.download();
        assertTrue(happened("clicked rewarded_video o301"));
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The click is also reported to /event for this placement with reason 3.
        assertTrue(received("/event", "\"event_name\":\"click\"", "\"placement_id\":\"rewarded_video\"", "\"reason\":\"3\""));

        View badge = container.findViewById(R.id.iv_leftad);
        // Both views inside the ad badge are clicked in order; the next activity the container
        // starts must be the privacy page.
        badge.findViewById(R.id.iv_ad).performClick();
        badge.findViewById(R.id.rl_sen).performClick();
        Intent privacy = shadowOf(container).getNextStartedActivity();
        assertEquals(AdProtoWebviewActivity.class.getName(), privacy.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(AdProtoWebviewActivity.class, privacy).setup().get();
        // The privacy activity's WebView is the first child of its content view, and it must have
        // loaded landing.html from the server.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(server.baseUrl() + "/files/landing.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void linksOutsideTheAdsPagesOpenOutsideTheirViews() throws Exception {
        show("rewarded_video");
        waitFor(new File(StorageUtils.getStoragePath(host, "localEndcard"), "ec1/data/ec1.html"));
        bridge().onStart();
        // The same check runs for the player and for the end card WebView.
        for (WebView view : new WebView[]{play(), container.findViewById(R.id.san_wv_endcard)}) {
            String page = shadowOf(view).getLastLoadedUrl();
            // A foreign URL must not replace the loaded page; instead the container starts an
            // activity carrying that URL as its data.
            shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://example.com/more");
            assertEquals(page, shadowOf(view).getLastLoadedUrl());
            assertEquals("https://example.com/more", shadowOf(container).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void loadTimeoutShowsTheNoAdDialogAndReportsTheInterrupt() throws Exception {
        show("rewarded_video");
        // With no onStart from the player, 9 s on the main looper's clock trigger the load
        // timeout: the no-ad dialog plus an interrupt with reason 1 for campaign 301.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertTrue(AdDialog.isDialogShowing());
        assertTrue(received("/v2/interrupt", "\"reason\":\"1\"", "\"campaignid\":\"301\""));
        // Closing the dialog closes the ad even though it never started.
        AdDialog.dialog.findViewById(R.id.iv_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(happened("closed rewarded_video"));
        assertFalse(events.contains("started rewarded_video"));
        assertTrue(container.isFinishing());
    }

    @Test
    public void earlyCloseAsksThenQuitsWithoutReward() throws Exception {
        show("rewarded_video");
        VideoController video = bridge();
        video.onStart();
        // After only 3 of 10 s, a close reports close_no_bonus with play_time 3 and asks in a
        // dialog instead of finishing.
        video.onProgress(3, 10);
        tap(R.id.iv_close);
        assertTrue(received("/viewed", "\"event\":\"close_no_bonus\"", "\"play_time\":3"));
        assertTrue(AdDialog.isDialogShowing());
        assertFalse(container.isFinishing());
        // Choosing quit closes the ad with completed false and no reward.
        AdDialog.dialog.findViewById(R.id.tv_quit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(happened("closed rewarded_video"));
        assertTrue(received("/viewed", "\"event\":\"close\"", "\"completed\":false"));
        assertFalse(events.contains("rewarded rewarded_video coins 50"));
        assertTrue(container.isFinishing());
    }

    @Test
    public void withoutTheHtmlEndCardTheNativeOneShows() throws Exception {
        show("rewarded_video");
        // Deleting the downloaded HTML end card before the video ends makes the container fall
        // back to its native end card layout.
        assertTrue(waitFor(new File(StorageUtils.getStoragePath(host, "localEndcard"), "ec1/data/ec1.html")).delete());
        VideoController video = bridge();
        video.onStart();
        video.onProgress(10, 10);
        video.onStop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, visibility(R.id.rl_endcard_container));
        assertEquals(View.INVISIBLE, visibility(R.id.san_wv_endcard));
        // The native end card's own download button reports the click for offer o301.
        tap(R.id.sdk_endcard_btn_download);
        assertTrue(happened("clicked rewarded_video o301"));
    }

    /** Prints the screen's view tree: class, id and visibility of each view. */
    private static void dump(View view, String indent) {
        // Views without an id, or whose id has no resource entry, print no id; the catch swallows
        // that failed lookup.
        String id = "";
        try {
            id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        } catch (Resources.NotFoundException ignored) {
        }
        System.out.println(indent + view.getClass().getSimpleName() + id + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        // The loop condition makes a view that is not a group print only itself; each level of
        // children is indented two more spaces.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            dump(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }

    /**
     * Inner class, so it writes the enclosing test's events list. Tests match these strings
     * exactly, so changing a format here means changing the assertions.
     */
    private class Recorder implements RewardedAdListener {
        public void onRewardedAdOpened(String pid) { events.add("opened " + pid); }
        public void onRewardedAdStarted(String pid) { events.add("started " + pid); }
        public void onRewardedAdEnded(String pid) { events.add("ended " + pid); }
        public void onRewardedAdClosed(String pid) { events.add("closed " + pid); }
        public void onRewardedAdAvailabilityChanged(String pid, boolean available, SENError error) {
            events.add((available ? "available " : "unavailable ") + pid);
        }
        /**
         * The reward id is dropped; only pid, name and amount are recorded, e.g. "rewarded
         * rewarded_video coins 50".
         */
        public void onRewardedAdRewarded(String pid, String name, String amount, String id) { events.add("rewarded " + pid + " " + name + " " + amount); }
        public void onRewardedAdShowFailed(String pid, SENError error) { events.add("failed " + pid); }
        public void onRewardedAdClicked(String pid, String offerId) { events.add("clicked " + pid + " " + offerId); }
    }
}
