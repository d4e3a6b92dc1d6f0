/*
 * Runs the host side of the ad SDK inside a Robolectric test. A local AdServer serves the data
 * under stubs/server-data, and the SDK is started against it. Then each wall, rewarded and
 * PlayIcon placement in the arrays is loaded, checked and shown in turn. Three listener classes
 * print their callbacks, and their availability callbacks count down one shared latch so the load
 * step can be awaited. The steps run in a fixed order (start, load, availability, show), and the
 * run returns early when the config is not ready after start.
 */
package com.fennora.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fennora.sdk.listener.AdWallListener;
import com.fennora.sdk.listener.ConfigInitializerListener;
import com.fennora.sdk.listener.PlayIconAdListener;
import com.fennora.sdk.listener.RewardedAdListener;
import com.fennora.sdk.model.SENError;
import com.fennora.sdk.sen.AdHelper;
import com.fennora.sdk.sen.OfferManager;
import com.fennora.sdk.sen.SenSdkCore;
import com.fennora.sdk.sen.playicon.PlayIconView;
import com.fennora.standin.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host app's part: starts the stand-in ad server with its data (stubs/server-data), starts the
 * SDK, loads each placement of the data, asks whether each can show, shows them, and prints every
 * listener callback and each screen a show opens.
 * Run: mvn test -Dtest=HostAppExample   (-Dexample.appKey=... picks another config of the data)
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {
    private static final String APP_KEY = System.getProperty("example.appKey", "demo_app");
    private static final String[] WALLS = {"wall_1", "wall_video", "wall_grid"};
    private static final String[] REWARDED = {"rewarded_video", "rewarded_ive", "rewarded_h5"};
    private static final String PLAY_ICON = "playicon_1";

    /**
     * One count per load, 3 walls + 3 rewarded + 1 PlayIcon = 7. Walls count down on every
     * availability callback, but rewarded and PlayIcon count down only on available ones. So a
     * rewarded or PlayIcon placement that never becomes available makes the load step wait its
     * full 20 seconds.
     */
    private final CountDownLatch loads = new CountDownLatch(WALLS.length + REWARDED.length + 1);

    @Test
    public void run() throws Exception {
        AdServer server = new AdServer(new File("stubs/server-data"));
        // The address that start returns is put in the fennora.host property before the SDK
        // singleton is touched, so it is already set when init runs.
        System.setProperty("fennora.host", server.start(0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SenSdkCore core = SenSdkCore.getInstance();
        // The listeners are set before init and the loads, so no availability callback is missed
        // and the latch can be counted down.
        core.getListener().setAdWallListener(new Walls());
        core.getListener().setRewardedListener(new Rewarded());
        core.getListener().setPlayIconListener(new PlayIcons());

        System.out.println("== start the SDK (" + APP_KEY + ")");
        final CountDownLatch started = new CountDownLatch(1);
        core.init(activity, APP_KEY, "unit_1", new ConfigInitializerListener() {
            public void onInitSuccess(boolean fresh) { print("onInitSuccess", fresh); started.countDown(); }
            public void onInitFailed(String error) { print("onInitFailed", error); started.countDown(); }
            public void onStillInProgressAfter15Secs() { print("onStillInProgressAfter15Secs"); }
        });
        // Either init callback releases the latch, and the 30-second limit ends the wait if
        // neither comes. isConfigReady then decides, so a failed or late start ends the run before
        // any load.
        started.await(30, TimeUnit.SECONDS);
        if (!core.isConfigReady()) {
            return;
        }

        System.out.println("== load");
        // All seven loads are started without waiting; their results arrive only through the
        // listeners.
        for (String pid : WALLS) core.offerManager.loadAdWall(pid);
        for (String pid : REWARDED) core.offerManager.loadRewardedAd(pid);
        core.offerManager.loadPlayIcon(PLAY_ICON);
        // Waits up to 20 seconds for the seven counts, then two more seconds for file downloads,
        // which give no callback here.
        loads.await(20, TimeUnit.SECONDS);
        Thread.sleep(2000); // let the offer files finish downloading

        System.out.println("== availability");
        // The same number goes to getUuid and as the last argument: 1 for walls and 2 for the
        // PlayIcon below, matching what the show step passes.
        for (String pid : WALLS)
            print("isAdWallAvailable", pid, core.offerManager.isAdWallAvailable(pid, AdHelper.getUuid(activity, 1, pid), 1));
        for (String pid : REWARDED)
            print("isRewardedAvailable", pid, core.offerManager.isRewardedAvailable(pid, activity, 0));
        print("isPlayIconAvailable", PLAY_ICON, core.offerManager.isPlayIconAvailable(PLAY_ICON, AdHelper.getUuid(activity, 2, PLAY_ICON), 2));

        System.out.println("== show");
        for (String pid : WALLS) {
            // The wall type comes from the placement the core finds for pid. The printOpened call
            // right after each show picks up the intent that show started.
            core.offerManager.openOfferWall(pid, core.findValidPlacement(pid).getWallType(), AdHelper.getUuid(activity, 1, pid));
            printOpened(activity, "openOfferWall " + pid);
        }
        for (String pid : REWARDED) {
            core.offerManager.showRewardedAd(pid);
            printOpened(activity, "showRewardedAd " + pid);
        }
        // The PlayIcon's ready offer is looked up in readyRewardedAds. Without one, no icon view
        // is built and "not ready" is printed.
        if (OfferManager.readyRewardedAds.get(PLAY_ICON) != null) {
            PlayIconView icon = new PlayIconView(activity);
            icon.loadH5Controller(PLAY_ICON, AdHelper.getUuid(activity, 2, PLAY_ICON), OfferManager.readyRewardedAds.get(PLAY_ICON));
            print("PlayIconView loaded", PLAY_ICON);
            // Robolectric runs no JavaScript: call the PlayIcon page's bridge as the page would.
            Object page = shadowOf(findWebView(icon)).getJavascriptInterface("PlayIconJsInterface");
            for (String call : new String[]{"onVideoAutoPlay", "onClickPlay"}) {
                // getMethod finds public methods only. setAccessible is still needed when the
                // interface's own class is not public, or invoke throws IllegalAccessException.
                Method method = page.getClass().getMethod(call);
                method.setAccessible(true);
                method.invoke(page);
                // Idling the main looper runs what each call posted to the main thread before the
                // next call. This keeps the two calls in order and lets a resulting activity start
                // be recorded before printOpened.
                shadowOf(Looper.getMainLooper()).idle();
            }
            printOpened(activity, "PlayIcon tap " + PLAY_ICON);
        } else {
            print("PlayIcon", PLAY_ICON, "not ready");
        }
        // Gives work still running on other threads a second before the server is stopped.
        Thread.sleep(1000);
        server.stop();
    }

    /**
     * Searches depth-first in preorder. It returns the view itself if it is a WebView, else the
     * first WebView among its children in index order, or null if there is none. For a view that
     * is not a ViewGroup, the loop ends at once.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView web = findWebView(((ViewGroup) view).getChildAt(i));
            if (web != null) return web;
        }
        return null;
    }

    private static void printOpened(Activity activity, String show) {
        // getNextStartedActivity takes the oldest recorded intent off Robolectric's queue, so each
        // call reports one start. If a show starts two activities, the second is reported at the
        // next printOpened.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // An explicit intent prints its target class; any other intent prints its action and data,
        // such as a view intent with a URL.
        print(show, "opens", intent == null ? "nothing" : intent.getComponent() != null
                ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData());
    }

    private static void print(Object... parts) {
        StringBuilder line = new StringBuilder("  ");
        // An SENError part prints its message. Any other part, null included, goes through
        // append(Object), and each is followed by a space after the two-space indent.
        for (Object part : parts) line.append(part instanceof SENError ? ((SENError) part).getErrorMessage() : part).append(' ');
        System.out.println(line);
    }

    private class Walls implements AdWallListener {
        public void onAdWallAvailabilityChanged(String pid, boolean available, SENError error) {
            print("onAdWallAvailabilityChanged", pid, available, error); loads.countDown();
        }
        public void onAdWallOpened(String pid) { print("onAdWallOpened", pid); }
        public void onAdWallShowFailed(String pid, SENError error) { print("onAdWallShowFailed", pid, error); }
        public void onAdWallRewarded(String pid, String name, String amount) { print("onAdWallRewarded", pid, name, amount); }
        public boolean onAdWallAdCredited(int amount, int balance, boolean refresh) { print("onAdWallAdCredited", amount, balance); return true; }
        public void onGetAdWallAdCreditsFailed(SENError error) { print("onGetAdWallAdCreditsFailed", error); }
        public void onAdWallClosed(String pid) { print("onAdWallClosed", pid); }
    }

    private class Rewarded implements RewardedAdListener {
        public void onRewardedAdOpened(String pid) { print("onRewardedAdOpened", pid); }
        public void onRewardedAdStarted(String pid) { print("onRewardedAdStarted", pid); }
        public void onRewardedAdEnded(String pid) { print("onRewardedAdEnded", pid); }
        public void onRewardedAdClosed(String pid) { print("onRewardedAdClosed", pid); }
        /**
         * Unlike the wall listener, this counts the latch down only when the placement became
         * available.
         */
        public void onRewardedAdAvailabilityChanged(String pid, boolean available, SENError error) {
            print("onRewardedAdAvailabilityChanged", pid, available, error);
            if (available) loads.countDown();
        }
        public void onRewardedAdRewarded(String pid, String name, String amount, String id) { print("onRewardedAdRewarded", pid, name, amount); }
        public void onRewardedAdShowFailed(String pid, SENError error) { print("onRewardedAdShowFailed", pid, error); }
        public void onRewardedAdClicked(String pid, String offerId) { print("onRewardedAdClicked", pid, offerId); }
    }

    private class PlayIcons implements PlayIconAdListener {
        public void onPlayIconAdDisplayed(String pid) { print("onPlayIconAdDisplayed", pid); }
        public void onPlayIconAdHided(String pid) { print("onPlayIconAdHided", pid); }
        public void onPlayIconAdAvailabilityChanged(String pid, boolean available, SENError error) {
            print("onPlayIconAdAvailabilityChanged", pid, available, error);
            if (available) loads.countDown();
        }
        public void onPlayIconAdDisplayFailed(String pid, SENError error) { print("onPlayIconAdDisplayFailed", pid, error); }
        public void onPlayIconAdClicked(String pid, String offerId) { print("onPlayIconAdClicked", pid, offerId); }
    }
}
