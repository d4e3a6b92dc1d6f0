package com.fennora.sdk.sen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.fennora.sdk.StandInServerRule;
import com.fennora.sdk.cover.retry.BundleDownloader;
import com.fennora.sdk.cover.retry.DownloadManager;
import com.fennora.sdk.cover.retry.LeadVideoDownloader;
import com.fennora.sdk.cover.retry.MainDownloader;
import com.fennora.sdk.events.DataBaseStorage;
import com.fennora.sdk.listener.PlayIconAdListener;
import com.fennora.sdk.listener.RewardedAdListener;
import com.fennora.sdk.model.SENError;
import com.fennora.sdk.offer.OfferSmash;
import com.fennora.websdk.cache.StorageUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The preload at start, the wall, rewarded and PlayIcon loads and the network changes through
 * SenSdkCore as an app calls it, against the stand-in ad server.
 */
@RunWith(RobolectricTestRunner.class)
public class OfferLoadingTest {
    /**
     * Starts the SDK for setUp; the tests also read its config flag and base URL.
     */
    @Rule
    public StandInServerRule server = new StandInServerRule();
    private Activity activity;
    private SenSdkCore core;

    @Before
    public void setUp() throws Exception {
        // a new app process: no queued downloads of an earlier test
        activity = server.startSdk(listeners -> {
            // The callback takes the listeners argument but does not use it; it only cancels each
            // of the four download queues.
            for (DownloadManager queue : new DownloadManager[]{DownloadManager.getInstance(), MainDownloader.getInstance(),
                    BundleDownloader.getInstance(), LeadVideoDownloader.getInstance()}) {
                queue.cancelAll();
            }
        });
        // Stops setUp when the config was not fetched, so later load failures are not blamed on
        // the loads themselves.
        assertTrue("init fetched the config", server.fresh);
        core = SenSdkCore.getInstance();
    }

    /**
     * Changes only what the shadowed ConnectivityManager reports; receivers learn of it only from
     * the broadcast the test sends afterwards. When disconnected, the active network becomes null
     * rather than a disconnected info.
     */
    private void setNetwork(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private File file(String dir, String name) {
        // Names may carry subdirectories, e.g. "cr101_101_1/video.mp4" below the storage path of
        // "localVideo".
        return new File(StorageUtils.getStoragePath(activity, dir), name);
    }

    /** status_available of the offer's cache row, or -1 while there is none. */
    private int cacheStatus(String creativeId) {
        // Only the first matching row is read; try-with-resources closes the cursor on both
        // returns.
        try (Cursor c = DataBaseStorage.getInstance(activity).getReadableDatabase().rawQuery(
                "select status_available from resources where creativeid=?", new String[]{creativeId})) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    /**
     * Waits for each id in turn, so every id gets up to about 20 s counted from when the one
     * before it was done. A 0 in status_available counts as cached, and a missing row (-1) as not
     * yet cached.
     */
    private void awaitCached(String... creativeIds) throws InterruptedException {
        for (String id : creativeIds) {
            for (int i = 0; i < 200 && cacheStatus(id) != 0; i++) {
                Thread.sleep(100);
            }
            // After a timeout the assertion fails with the creative id in its message.
            assertEquals("cache row of " + id, 0, cacheStatus(id));
        }
    }

    private void awaitFile(File f) throws InterruptedException {
        for (int i = 0; i < 200 && !f.exists(); i++) {
            Thread.sleep(100);
        }
        // The file's path is the failure message, so a timeout names the missing file.
        assertTrue(f.getPath(), f.exists());
    }

    /**
     * No load is called: everything checked here comes from the preload that startSdk began.
     */
    @Test
    public void startPreloadsStoresAndCachesTheOffers() throws Exception {
        awaitCached("cr101", "cr102");
        // Checked without waiting; the test relies on the file being written before its row
        // reaches status 0.
        assertTrue(file("localVideo", "cr101_101_1/video.mp4").exists());
        assertTrue(file("localZip", "cr102_102_1/data.zip").exists());
        // The zip offer is unpacked beside its archive, into a "data" directory holding
        // index.html.
        assertTrue("unzipped", file("localZip", "cr102_102_1/data/index.html").exists());
        // The coin page has no cache row, so its file is polled instead.
        awaitFile(file("localCoinH5", "coin.html"));
        try (Cursor c = DataBaseStorage.getInstance(activity).getReadableDatabase().rawQuery(
                "select campaignid from offers where campaignid in ('101','102')", null)) {
            assertEquals(2, c.getCount());
        }
    }

    @Test
    public void loadAdWallKeepsTheOffersAndCachesTheirFiles() throws Exception {
        final BlockingQueue<String> walls = new LinkedBlockingQueue<>();
        core.getListener().setAdWallListener(new com.fennora.sdk.listener.AdWallListener() {
            public void onAdWallAvailabilityChanged(String pid, boolean available, SENError error) { walls.add(pid + " " + available); }
            public void onAdWallOpened(String pid) { }
            public void onAdWallShowFailed(String pid, SENError error) { }
            public void onAdWallRewarded(String pid, String name, String amount) { }
            public boolean onAdWallAdCredited(int amount, int balance, boolean refresh) { return false; }
            public void onGetAdWallAdCreditsFailed(SENError error) { }
            public void onAdWallClosed(String pid) { }
        });
        core.offerManager.loadAdWall("wall_video");
        // The first availability report for the placement must be a true one.
        assertEquals("wall_video true", walls.poll(20, TimeUnit.SECONDS));

        // The offer manager and the core each keep a list for the placement, and both must hold
        // the two offers.
        assertEquals(2, core.offerManager.placementOffers.get("wall_video").size());
        assertEquals(2, core.placementOffers.get("wall_video").size());
        // wall type "5" keeps its lead-video offers for the video header
        assertEquals("201", core.offerManager.leadVideoOffers.get("wall_video").get(0).getName());
        // Besides the cache rows, a wall of this type also fetches a lead-video copy (directory
        // suffix "_lead"), an endcard zip and a cover icon, each in its own storage directory.
        awaitCached("cr201", "cr202");
        awaitFile(file("localIGEHeadVideo", "cr201_201_1_lead/video.mp4"));
        awaitFile(file("localEndcard", "ec1/data.zip"));
        awaitFile(file("local_cover", "icon.png"));
        // Availability is queried with a user id and a number, after all files are in place.
        assertTrue(core.offerManager.isAdWallAvailable("wall_video", "u1", 1));
    }

    @Test
    public void loadRewardedAdMakesItAvailable() throws Exception {
        final BlockingQueue<String> rewarded = new LinkedBlockingQueue<>();
        core.getListener().setRewardedListener(new RewardedAdListener() {
            public void onRewardedAdOpened(String pid) { }
            public void onRewardedAdStarted(String pid) { }
            public void onRewardedAdEnded(String pid) { }
            public void onRewardedAdClosed(String pid) { }
            public void onRewardedAdAvailabilityChanged(String pid, boolean available, SENError error) { rewarded.add(pid + " " + available); }
            public void onRewardedAdRewarded(String pid, String name, String amount, String transactionId) { }
            public void onRewardedAdShowFailed(String pid, SENError error) { }
            public void onRewardedAdClicked(String pid, String offerId) { }
        });
        core.offerManager.loadRewardedAd("rewarded_video");
        assertEquals("rewarded_video true", rewarded.poll(20, TimeUnit.SECONDS));
        // readyRewardedAds is a static map on OfferManager keyed by placement; after the load it
        // holds campaign 301's offer.
        assertEquals("301", OfferManager.readyRewardedAds.get("rewarded_video").getName());
        assertTrue(core.offerManager.isRewardedAvailable("rewarded_video", activity, 0));
    }

    @Test
    public void loadPlayIconCachesH5AndVideoThenReportsAvailable() throws Exception {
        final BlockingQueue<String> icons = new LinkedBlockingQueue<>();
        core.getListener().setPlayIconListener(new PlayIconAdListener() {
            public void onPlayIconAdDisplayed(String pid) { icons.add(pid + " shown"); }
            public void onPlayIconAdHided(String pid) { }
            public void onPlayIconAdAvailabilityChanged(String pid, boolean available, SENError error) { icons.add(pid + " " + available); }
            public void onPlayIconAdDisplayFailed(String pid, SENError error) { }
            public void onPlayIconAdClicked(String pid, String offerId) { }
        });
        core.offerManager.loadPlayIcon("playicon_1");
        // The availability report is awaited first, so the H5 page and video below are checked
        // without polling.
        assertEquals("playicon_1 true", icons.poll(20, TimeUnit.SECONDS));
        assertTrue(file("localPlayIconH5", "playicon.html").exists());
        assertTrue(file("localPlayIconVideo", "cr401_401_1/video.mp4").exists());
        assertTrue(core.offerManager.isPlayIconAvailable("playicon_1", "u1", 2));

        // once shown, a click finds the entry among the PlayIcons on screen
        OfferSmash ready = OfferManager.readyRewardedAds.get("playicon_1");
        core.offerManager.reportPlayIconShow(activity, "playicon_1", "u1", ready.getOfferInfo());
        assertEquals("playicon_1 shown", icons.poll(20, TimeUnit.SECONDS));
        // After the show, the same object is also in readyPlayIconAds.
        assertEquals(ready, OfferManager.readyPlayIconAds.get("playicon_1"));
        // its click URL is resolved for the tap
        for (int i = 0; i < 100 && !core.offerManager.clickUrls.containsKey("playicon_1_401"); i++) Thread.sleep(100);
        assertTrue(core.offerManager.clickUrls.get("playicon_1_401").endsWith("/files/landing.html?c=401"));
    }

    @Test
    public void networkLossPausesAndWifiCachesAgain() throws Exception {
        awaitCached("cr101", "cr102");
        File video = file("localVideo", "cr101_101_1/video.mp4");
        // The file is deleted so only a fresh download after the reconnect can bring it back.
        assertTrue(video.delete());

        setNetwork(ConnectivityManager.TYPE_WIFI, false);
        // The broadcast carries noConnectivity true to match the null network set just before;
        // idling the main looper then runs the SDK's receiver.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("noConnectivity", true));
        shadowOf(Looper.getMainLooper()).idle();
        // After the loss, the download queue must report status 64 for the video's URL (base URL
        // plus "/files/video.mp4?c=101").
        assertEquals(64, DownloadManager.getInstance().getStatus(
                server.baseUrl() + "/files/video.mp4?c=101"));

        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        // Reconnecting on Wi-Fi must start the download of the deleted video again.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("noConnectivity", false));
        shadowOf(Looper.getMainLooper()).idle();
        awaitFile(video);
        // The first offer under "INIT" (the preload's list) must still have its cache resource
        // after the re-download.
        assertNotNull(DataBaseStorage.getInstance(activity).getCacheResouceByOffer(
                core.offerManager.placementOffers.get("INIT").get(0).getOfferInfo()));
    }
}
