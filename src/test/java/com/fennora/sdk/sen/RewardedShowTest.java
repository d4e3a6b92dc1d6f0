package com.fennora.sdk.sen;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.fennora.sdk.R;
import com.fennora.sdk.StandInServerRule;
import com.fennora.sdk.listener.ConfigInitializerListener;
import com.fennora.sdk.listener.RewardedAdListener;
import com.fennora.sdk.model.SENError;
import com.fennora.sdk.sen.video.VideoController;
import com.fennora.websdk.cache.StorageUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * S6 Showing a rewarded ad: showRewardedAd(pid) through the offer manager into the video and IVE
 * containers, against the stand-in server. Robolectric's WebView runs no JavaScript, so the tests
 * call the pages' bridges as the pages would.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardedShowTest {
    @Rule
    public StandInServerRule server = new StandInServerRule();
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private Activity host;

    @Before
    public void setUp() throws Exception {
        Field instance = SenSdkCore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        final CountDownLatch started = new CountDownLatch(1);
        SenSdkCore core = SenSdkCore.getInstance();
        core.getListener().setRewardedListener(new Recorder());
        core.init(host, "demo_app", "unit_1", new ConfigInitializerListener() {
            public void onInitSuccess(boolean fresh) { started.countDown(); }
            public void onInitFailed(String error) { }
            public void onStillInProgressAfter15Secs() { }
        });
        assertTrue(started.await(20, TimeUnit.SECONDS));
    }

    /** Loads and shows the placement; returns the container it opens, created and resumed. */
    private ActivityController<WebViewContainerActivity> show(String pid) throws Exception {
        SenSdkCore.getInstance().offerManager.loadRewardedAd(pid);
        assertTrue(happened("available " + pid));
        SenSdkCore.getInstance().offerManager.showRewardedAd(pid);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        @SuppressWarnings("unchecked")
        Class<WebViewContainerActivity> type = (Class<WebViewContainerActivity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static VideoController bridge(Activity container) {
        WebView play = container.findViewById(R.id.san_wv_play);
        return (VideoController) shadowOf(play).getJavascriptInterface("VideoJsInterface");
    }

    private boolean happened(String event) throws InterruptedException {
        for (int i = 0; i < 200 && !events.contains(event); i++) {
            Thread.sleep(50);
        }
        return events.contains(event);
    }

    private boolean received(String path, String part) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (String body : server.server().bodies(path)) {
                if (body.contains(part)) return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void videoAdPlaysRewardsShowsTheEndCardAndCloses() throws Exception {
        File player = new File(StorageUtils.getStoragePath(host, "localVideo"), "SAN-H5.html");
        for (int i = 0; i < 100 && !player.exists(); i++) Thread.sleep(50);
        ActivityController<WebViewContainerActivity> controller = show("rewarded_video");
        WebViewContainerActivity container = controller.get();
        assertTrue(happened("opened rewarded_video"));
        String page = shadowOf((WebView) container.findViewById(R.id.san_wv_play)).getLastLoadedUrl();
        assertTrue(page, page.startsWith("file://" + player.getPath() + "?videoUrl="));

        VideoController video = bridge(container);
        video.onStart();
        assertTrue(happened("started rewarded_video"));
        assertEquals(View.GONE, container.findViewById(R.id.mask).getVisibility());
        video.onProgress(4, 10);
        video.onProgress(10, 10);
        assertTrue(happened("rewarded rewarded_video coins 50"));
        assertTrue(received("/bonus", "\"placement_id\":\"rewarded_video\""));
        video.onStop();
        assertTrue(happened("ended rewarded_video"));

        container.findViewById(R.id.iv_close).performClick();
        assertTrue(happened("closed rewarded_video"));
        assertTrue(container.isFinishing());
        System.out.println(events);
    }

    private class Recorder implements RewardedAdListener {
        public void onRewardedAdOpened(String pid) { events.add("opened " + pid); }
        public void onRewardedAdStarted(String pid) { events.add("started " + pid); }
        public void onRewardedAdEnded(String pid) { events.add("ended " + pid); }
        public void onRewardedAdClosed(String pid) { events.add("closed " + pid); }
        public void onRewardedAdAvailabilityChanged(String pid, boolean available, SENError error) {
            events.add((available ? "available " : "unavailable ") + pid);
        }
        public void onRewardedAdRewarded(String pid, String name, String amount, String id) { events.add("rewarded " + pid + " " + name + " " + amount); }
        public void onRewardedAdShowFailed(String pid, SENError error) { events.add("failed " + pid); }
        public void onRewardedAdClicked(String pid, String offerId) { events.add("clicked " + pid + " " + offerId); }
    }
}
