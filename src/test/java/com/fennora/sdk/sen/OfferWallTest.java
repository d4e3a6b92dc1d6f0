package com.fennora.sdk.sen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.fennora.sdk.StandInServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennora.sdk.R;
import com.fennora.sdk.StandInServerRule;
import com.fennora.sdk.listener.AdWallListener;
import com.fennora.sdk.listener.ConfigInitializerListener;
import com.fennora.sdk.model.SENError;
import com.fennora.sdk.offer.OfferSmash;
import com.fennora.sdk.sen.videob.player.VideoPlayer;
import com.fennora.sdk.sen.view.PagerRecyclerView;
import com.fennora.websdk.PrefsUtil;
import com.fennora.websdk.cache.StorageUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The offer wall from the app's calls (init, loadAdWall, openOfferWall) against the
 * stand-in server, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {
    /**
     * Serves config, offers and files, and records posted event bodies that eventsSent reads.
     */
    @Rule
    public StandInServerRule server = new StandInServerRule();

    /**
     * A ConcurrentHashMap lets callbacks and waitFor polls touch it from different threads; it
     * rejects null values, so a callback passing a null reward amount would throw inside put.
     */
    private final Map<String, Object> events = new ConcurrentHashMap<>();
    private Activity host;
    private SenSdkCore core;

    @Before
    public void setUp() throws Exception {
        // setup() takes the host through create, start and resume, so openOfferWall can start
        // activities from it.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        core = SenSdkCore.getInstance();
        core.getListener().setAdWallListener(new AdWallListener() {
            public void onAdWallAvailabilityChanged(String placementId, boolean ok, SENError error) {
                events.put(placementId + ":available", ok);
            }
            public void onAdWallOpened(String placementId) { }
            public void onAdWallShowFailed(String placementId, SENError error) { }
            public void onAdWallRewarded(String placementId, String rewardName, String rewardAmount) {
                events.put(placementId + ":rewarded", rewardAmount);
            }
            public boolean onAdWallAdCredited(int amount, int balance, boolean refresh) { return false; }
            public void onGetAdWallAdCreditsFailed(SENError error) { }
            public void onAdWallClosed(String placementId) {
                events.put(placementId + ":closed", true);
            }
        });
        // Every test begins with init done, because the wait below blocks until onInitSuccess
        // records "init".
        core.init(host, "demo_app", "unit1", new ConfigInitializerListener() {
            public void onInitSuccess(boolean success) { events.put("init", true); }
            public void onInitFailed(String error) { }
            public void onStillInProgressAfter15Secs() { }
        });
        waitFor("init", () -> events.containsKey("init"));
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs every task that falls due in that
        // window, such as delayed view updates.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** The app's calls: load the placement's offers, then open its wall; returns the wall's intent. */
    private Intent openWall(String pid, String wallType) throws Exception {
        // Clears the earlier availability report, so the wait below sees the one from this load.
        // Otherwise a second open in one test would pass at once on a stale true.
        events.remove(pid + ":available");
        core.offerManager.loadAdWall(pid);
        waitFor(pid + " offers", () -> Boolean.TRUE.equals(events.get(pid + ":available")));
        core.offerManager.openOfferWall(pid, wallType, "uuid-" + pid);
        // Returns the next intent started from the host, which is null if openOfferWall started
        // nothing.
        return shadowOf(host).getNextStartedActivity();
    }

    private OfferWallPortActivity showWall(String pid, String wallType) throws Exception {
        // setup() brings the wall to resumed; the 600 ms idle then runs its delayed layout and
        // animation tasks.
        ActivityController<OfferWallPortActivity> c = Robolectric.buildActivity(OfferWallPortActivity.class, openWall(pid, wallType)).setup();
        idle(600);
        return c.get();
    }

    private static RecyclerView list(Activity wall) {
        return wall.findViewById(R.id.recyclerView);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Sends a down, ten evenly spaced moves 10 ms apart and an up at 120 ms, in the view's own
     * coordinates. For example, 250 to 50 on x moves 20 px per step.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** Prints a screen's view tree: class, id, bounds, visibility and text. */
    private static void print(View v, String indent) {
        // Views without an id print none, because getResourceEntryName needs a real id.
        String id = v.getId() == View.NO_ID ? "" : " #" + v.getResources().getResourceEntryName(v.getId());
        System.out.println(indent + v.getClass().getSimpleName() + id + " " + v.getLeft() + "," + v.getTop() + " "
                + v.getWidth() + "x" + v.getHeight() + (v.getVisibility() == View.VISIBLE ? "" : " hidden")
                + (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : ""));
        // The instanceof test comes first in the condition, so the cast is only made on view
        // groups; each level indents two more spaces.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            print(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }

    // The wall opens with the placement's style and its offers as rows.
    @Test
    public void openShowsStyleAndOfferRows() throws Exception {
        OfferWallPortActivity wall = showWall("wall_1", "1");
        print(wall.getWindow().getDecorView(), "");
        assertEquals("Stand-in games", ((TextView) wall.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Install", ((TextView) wall.findViewById(R.id.tv_tips)).getText().toString());
        RecyclerView list = list(wall);
        // Three child views are expected, the first showing Game 101 with an amount of 50.
        assertEquals(3, list.getChildCount());
        assertEquals("Game 101", text(list.getChildAt(0), R.id.tvTitle));
        assertEquals("50", text(list.getChildAt(0), R.id.tvAmount));
        // The close button appears only after a delay, so its visibility is polled.
        waitFor("close button", () -> wall.findViewById(R.id.iv_close).getVisibility() == View.VISIBLE);
    }

    // Wall type 4: the landscape wall shows its offers as cells of a 5-column grid, with the balance
    // counter of coin type 2; there the credit plays the full-screen coin page, which counts the balance up.
    @Test
    @Config(qualifiers = "land")
    public void gridWallCreditsWithTheFullScreenCoinPage() throws Exception {
        // The "land" qualifier gives the landscape configuration that OfferWallLandActivity is
        // built under.
        ActivityController<OfferWallLandActivity> c = Robolectric.buildActivity(OfferWallLandActivity.class, openWall("wall_grid", "4")).setup();
        idle(600);
        print(c.get().getWindow().getDecorView(), "");
        RecyclerView list = list(c.get());
        // Wall type 4 must use OfferwallAdapterType1 for its grid.
        assertTrue(list.getAdapter() instanceof OfferwallAdapterType1);
        View cell = list.getChildAt(1);
        assertEquals("Game 502", text(cell, R.id.tvTitle));
        // Same top as the first cell means both sit in one grid row. A width under a quarter of
        // the list fits five columns.
        assertEquals(list.getChildAt(0).getTop(), cell.getTop());
        assertTrue(cell.getLeft() > 0 && cell.getWidth() < list.getWidth() / 4);
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.left_upLinearLayout).getVisibility());
        // Taps the second cell; the credit below is made for that offer (campaign 502, amount 70).
        cell.findViewById(R.id.viewAmountContainer).performClick();
        OfferSmash tapped = core.offerManager.placementOffers.get("wall_grid").get(1);
        // Passes the tapped offer's own session id, so the credit matches the offer the tap
        // opened.
        core.onRewardedVerified("wall_grid", "70", "coins", "502", "o502", tapped.getOfferInfo().getNewSessionId(), "r502",
                false, 1, 1, "0", "", "-1", "0");
        waitFor("loaded", tapped::isLoaded);
        File coinPage = new File(StorageUtils.getStoragePath(c.get(), "localCoinH5") + "/coin2.html");
        waitFor("coin page", coinPage::exists);
        // Pause then resume stands for coming back from the ad, which is when the wall shows the
        // credit.
        c.pause().resume();
        idle(600);
        WebView coin = c.get().findViewById(R.id.addCoinWebView);
        assertEquals(View.VISIBLE, coin.getVisibility());
        assertEquals("file://" + coinPage.getPath(), shadowOf(coin).getLastLoadedUrl());
        ((OfferWallActivity.JsBridge) shadowOf(coin).getJavascriptInterface("CoinInterface")).onFinish("first");
        // The 1500 ms idle lets the balance count up before the counter is read.
        idle(1500);
        assertEquals("70", ((TextView) c.get().findViewById(R.id.left_up_icon)).getText().toString());
    }

    // Wall type 5: the lead-video offers go into the header pager, the others into the list.
    @Test
    public void videoWallAddsTheHeaderPager() throws Exception {
        // the media framework plays any source as a 2 s clip
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        OfferWallPortActivity wall = showWall("wall_video", "5");
        print(wall.getWindow().getDecorView(), "");
        RecyclerView list = list(wall);
        PagerRecyclerView pager = wall.findViewById(R.id.pagerecyclerView);
        assertNotNull(pager);
        // The pager starts at position 1000, not 0, and that page shows the first lead-video
        // offer.
        assertEquals(1000, pager.getCurrentPosition());
        View page = pager.getLayoutManager().findViewByPosition(1000);
        assertEquals("Game 201", text(page, R.id.tvTitle));
        // In the list, Game 202 is the second child, after the header.
        assertEquals("Game 202", text(list.getChildAt(1), R.id.tvTitle));
        // a swipe settles on the next page, and the one player moves into it
        drag(pager, 250, 100, 50, 100);
        idle(100);
        // The 200 px left drag must move the pager exactly one page.
        assertEquals(1001, pager.getCurrentPosition());
        View next = pager.getLayoutManager().findViewByPosition(1001);
        // A left edge of 0 means the page has settled fully in view.
        assertEquals(0, next.getLeft());
        ViewGroup video = next.findViewById(R.id.videoContainer);
        assertTrue(video.getChildAt(0) instanceof android.view.TextureView);
        // VideoPlayer is a single shared instance, so its state shows whether the video moved into
        // the new page and started.
        assertEquals(VideoPlayer.STATE_STARTED, VideoPlayer.getInstance().getState());
        // On the header, a tap on the video is reported as a header click (position 1)
        next.findViewById(R.id.viewClickCenterArea).performClick();
        // The event body is polled because events are posted in the background.
        waitFor("header click", () -> eventsSent().contains("\"position\":1"));
    }

    private String eventsSent() {
        // Joins all bodies posted to "/event" so far, so later checks also see events from earlier
        // steps of the same test.
        return String.join("\n", server.server().bodies("/event"));
    }

    // A tap on a row reports the click and opens the offer's ad (a video offer: the video container).
    @Test
    public void wallsLoadedTogetherKeepTheirOwnOffers() throws Exception {
        // All three loads start before any wait, so their requests overlap.
        String[] walls = {"wall_1", "wall_video", "wall_grid"};
        for (String pid : walls) {
            core.offerManager.loadAdWall(pid);
        }
        for (String pid : walls) {
            waitFor(pid + " offers", () -> Boolean.TRUE.equals(events.get(pid + ":available")));
        }
        StringBuilder campaigns = new StringBuilder();
        for (String pid : walls) {
            campaigns.append(pid).append(':');
            for (OfferSmash offer : core.offerManager.placementOffers.get(pid)) {
                campaigns.append(' ').append(offer.getOfferInfo().getCampaignid());
            }
            campaigns.append(' ');
        }
        // Each placement must list its own campaigns, in server order, with none from the other
        // walls.
        assertEquals("wall_1: 101 102 103 wall_video: 201 202 wall_grid: 501 502 ", campaigns.toString());
    }

    @Test
    public void tapOpensTheOffersAdAndReportsTheClick() throws Exception {
        OfferWallPortActivity wall = showWall("wall_1", "1");
        // The tap target is the row's amount container, not the whole row.
        list(wall).getChildAt(0).findViewById(R.id.viewAmountContainer).performClick();
        Intent ad = shadowOf(wall).getNextStartedActivity();
        // A video offer opens the portrait video container activity.
        assertEquals("com.fennora.sdk.sen.video.VideoContainerPortActivity", ad.getComponent().getClassName());
        waitFor("appwallclick", () -> eventsSent().contains("appwallclick"));
        // The click event must name the tapped offer.
        assertTrue(eventsSent().contains("\"offer_id\":\"o101\""));
    }

    // The earned reward of the tapped offer is credited on return, once; the row turns gray.
    @Test
    public void returnCreditsTheEarnedOfferOnce() throws Exception {
        // The controller is kept so the wall can be paused and resumed below.
        ActivityController<OfferWallPortActivity> c = Robolectric.buildActivity(OfferWallPortActivity.class, openWall("wall_1", "1")).setup();
        idle(600);
        View row = list(c.get()).getChildAt(0);
        row.findViewById(R.id.viewAmountContainer).performClick();
        OfferSmash tapped = core.offerManager.placementOffers.get("wall_1").get(0);
        // what the ad's container calls once the reward is earned (showType 1: the wall)
        core.onRewardedVerified("wall_1", "50", "coins", "101", "o101", tapped.getOfferInfo().getNewSessionId(), "r101",
                false, 1, 1, "0", "", "-1", "0");
        waitFor("loaded", tapped::isLoaded);
        // The listener gets the amount before the wall is even resumed.
        assertEquals("50", events.get("wall_1:rewarded"));
        File coinPage = new File(StorageUtils.getStoragePath(c.get(), "localCoinH5") + "/coin.html");
        waitFor("coin page", coinPage::exists);
        // The first resume after the verified reward credits 50 to the stored CurrencyAmount.
        c.pause().resume();
        idle(600);
        assertEquals("50", PrefsUtil.getString2(c.get(), "CurrencyAmount", "0"));
        // animation type 1: the coin page plays in the row
        WebView coin = list(c.get()).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.webView);
        assertEquals(View.VISIBLE, coin.getVisibility());
        assertEquals("file://" + coinPage.getPath(), shadowOf(coin).getLastLoadedUrl());
        // A second return must leave the stored amount at 50, which shows the credit is not
        // applied twice.
        c.pause().resume();
        idle(600);
        assertEquals("50", PrefsUtil.getString2(c.get(), "CurrencyAmount", "0"));
        View amount = list(c.get()).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.viewAmountContainer);
        // The earned row's amount background turns gray, 0xFF666666.
        assertEquals(0xFF666666, ((android.graphics.drawable.GradientDrawable) amount.getBackground()).getColor().getDefaultColor());
        // a tap on an earned row goes to the store
        amount.performClick();
        // The store intent opens the offer's package page through a market URL.
        assertEquals("market://details?id=com.example.game101", shadowOf(c.get()).getNextStartedActivity().getDataString());
    }

    // A wall whose placement the config no longer holds still credits on return.
    @Test
    public void returnCreditsWhenTheConfigDroppedThePlacement() throws Exception {
        Intent intent = openWall("wall_1", "1");
        // The placement is removed after the wall's intent exists but before the wall is created.
        core.getConfig().getPlacements().removeIf(p -> p.getPlacementId().equals("wall_1"));
        ActivityController<OfferWallPortActivity> c = Robolectric.buildActivity(OfferWallPortActivity.class, intent).setup();
        idle(600);
        list(c.get()).getChildAt(0).findViewById(R.id.viewAmountContainer).performClick();
        OfferSmash tapped = core.offerManager.placementOffers.get("wall_1").get(0);
        core.onRewardedVerified("wall_1", "50", "coins", "101", "o101", tapped.getOfferInfo().getNewSessionId(), "r101",
                false, 1, 1, "0", "", "-1", "0");
        waitFor("loaded", tapped::isLoaded);
        c.pause().resume();
        idle(600);
        // The credit still reaches CurrencyAmount, so the return path does not need the placement
        // in the config.
        assertEquals("50", PrefsUtil.getString2(c.get(), "CurrencyAmount", "0"));
    }

    // A drag is counted as a slide, and the close reports the counts and tells the app.
    @Test
    public void scrollIsCountedAndCloseReportsAndNotifies() throws Exception {
        OfferWallPortActivity wall = showWall("wall_1", "1");
        RecyclerView list = list(wall);
        // Drags the list 200 px upward.
        drag(list, 100, 300, 100, 100);
        idle(100);
        // The first child's top must then be above 12 px, which shows the list really scrolled.
        assertTrue(list.getChildAt(0).getTop() < 12);
        wall.findViewById(R.id.iv_close).performClick();
        assertTrue(wall.isFinishing());
        waitFor("closed", () -> events.containsKey("wall_1:closed"));
        // After close, the placement is reported as unavailable and its offer list is removed.
        assertEquals(false, events.get("wall_1:available"));
        assertNull(core.offerManager.placementOffers.get("wall_1"));
        waitFor("appwallevent", () -> eventsSent().contains("appwallevent"));
        String sent = eventsSent();
        // The one drag must be counted as a slide, a down slide and a more slide, each with a
        // count of 1.
        assertTrue(sent, sent.contains("\"slidecount\":1") && sent.contains("\"downslidecount\":1"));
        assertTrue(sent, sent.contains("\"moreslidecount\":1"));
    }

    // On the video wall, the header video pauses once the list scrolls past it, and plays again on the way back.
    @Test
    @Config(qualifiers = "w320dp-h200dp")
    public void headerVideoPausesWhenScrolledAway() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        RecyclerView list = list(showWall("wall_video", "5"));
        assertEquals(VideoPlayer.STATE_STARTED, VideoPlayer.getInstance().getState());
        // Two upward drags of 100 and 150 px must pause the player; the 200 px downward drag must
        // start it again.
        drag(list, 100, 50, 100, -50);
        idle(100);
        drag(list, 100, 50, 100, -100);
        idle(100);
        assertEquals(VideoPlayer.STATE_PAUSED, VideoPlayer.getInstance().getState());
        drag(list, 100, -100, 100, 100);
        idle(100);
        assertEquals(VideoPlayer.STATE_STARTED, VideoPlayer.getInstance().getState());
    }

    // The return and no-ad dialogs show and answer their listener.
    @Test
    public void dialogsAnswerTheirListener() throws Exception {
        final StringBuilder calls = new StringBuilder();
        AdDialog.DialogListener listener = new AdDialog.DialogListener() {
            public void onYes() { calls.append("yes "); }
            public void onQuit(Object... objects) { calls.append("quit "); }
        };
        // The reward amount and name fill the earn text, giving "Play on to earn 50 coins!".
        AdDialog.showReturnDialog(host, 1, "Game 101", 4.6f, "", "", "", "", "50", "coins", listener);
        idle(100);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        print(dialog.getWindow().getDecorView(), "");
        assertEquals("Play on to earn 50 coins!", ((TextView) dialog.findViewById(R.id.tv_earn_info)).getText().toString());
        dialog.findViewById(R.id.tv_yes).performClick();
        // Waits in real time rather than idling the looper before the second dialog.
        Thread.sleep(600);
        AdDialog.showNoAdDialog(host, "", 4.6f, "Game 101", listener);
        idle(100);
        dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        print(dialog.getWindow().getDecorView(), "");
        dialog.findViewById(R.id.iv_close).performClick();
        // The yes button calls onYes, and the no-ad dialog's close button calls onQuit, in that
        // order.
        assertEquals("yes quit ", calls.toString());
    }

    // The wall type picks the activity: portrait for "1", "3" and "5", landscape otherwise.
    @Test
    public void wallTypePicksTheOrientation() {
        // A null type is included and must pick the landscape activity.
        String[] types = {"1", "2", "3", "4", "5", null};
        StringBuilder started = new StringBuilder();
        for (String type : types) {
            // Calls the static opener directly, with no load, so only the chosen activity class is
            // checked.
            OfferWallActivity.openOfferWall(host, "wall_1", "unit1", type, "u");
            started.append(shadowOf(host).getNextStartedActivity().getComponent().getShortClassName()).append(' ');
        }
        assertEquals(".sen.OfferWallPortActivity .sen.OfferWallLandActivity .sen.OfferWallPortActivity "
                + ".sen.OfferWallLandActivity .sen.OfferWallPortActivity .sen.OfferWallLandActivity ", started.toString());
    }

    // A header video shown as often as the cache allows is dropped, and with it the header.
    @Test
    public void overShownHeaderVideoIsDropped() throws Exception {
        // Records as many shows of campaign 201 as getMaxShowsPerOffer allows.
        for (int i = 0; i < core.getMaxShowsPerOffer(); i++) {
            CapLimiter.recordShow(host, "201");
        }
        OfferWallPortActivity wall = showWall("wall_video", "5");
        assertEquals("Game 202", text(list(wall).getChildAt(0), R.id.tvTitle));
        // With the only lead-video offer dropped, no header row is left and Game 202 is the list's
        // single child.
        assertEquals(1, list(wall).getChildCount());
    }
}
