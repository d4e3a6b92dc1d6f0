/*
 * Tests the PlayIcon flow. setUp loads the placement, builds a PlayIconView on the host activity,
 * gives it the ready offer, then invokes the page bridge's onVideoAutoPlay so the view becomes
 * visible and reports displayed. Each test starts from that shown state and checks one path: the
 * init script handed to the page, link handling, the valid-impression report, or the tap. Listener
 * callbacks land in a synchronized list as strings, and main-looper work is flushed after each
 * bridge call.
 */
package com.fennora.sdk.sen.playicon;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.fennora.sdk.R;
import com.fennora.sdk.StandInServerRule;
import com.fennora.sdk.listener.PlayIconAdListener;
import com.fennora.sdk.model.SENError;
import com.fennora.sdk.sen.AdHelper;
import com.fennora.sdk.sen.OfferManager;
import com.fennora.sdk.sen.SenSdkCore;
import com.fennora.websdk.activity.IGEWebviewPortraitActivity;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * PlayIcon: a loaded PlayIcon shown in a PlayIconView, its valid impression, and the tap that
 * plays the ad or opens the store by the offer's playicon type. The page's part is played by
 * calling PlayIconJsInterface as the page would.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayIconTapTest {
    private static final String PID = "playicon_1";
    @Rule
    public StandInServerRule server = new StandInServerRule();
    /**
     * Filled from SDK callback threads and polled by the test thread, hence the synchronized list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private Activity host;
    private PlayIconView view;

    @Before
    public void setUp() throws Exception {
        host = server.startSdk(listeners -> listeners.setPlayIconListener(new Recorder()));
        SenSdkCore core = SenSdkCore.getInstance();
        // The view needs a loaded offer, so loading and its availability callback come first.
        core.offerManager.loadPlayIcon(PID);
        assertTrue(happened("available " + PID));
        view = new PlayIconView(host);
        // The offer is read from OfferManager's static readyRewardedAds map, keyed by placement
        // id.
        view.loadH5Controller(PID, AdHelper.getUuid(host, 2, PID), OfferManager.readyRewardedAds.get(PID));
        shadowOf(Looper.getMainLooper()).idle();
        // The view stays GONE until the page reports playback; onVideoAutoPlay makes it VISIBLE
        // and fires the displayed callback.
        assertEquals(View.GONE, view.getVisibility());
        WebView web = view.findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("playicon.html"));
        page("onVideoAutoPlay");
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(happened("displayed " + PID));
        // While shown, the offer sits in readyPlayIconAds; the tap test checks that it is removed.
        assertNotNull(OfferManager.readyPlayIconAds.get(PID));
    }

    /** Calls the page's bridge, PlayIconJsInterface, as the page's script would. */
    private void page(String method) throws Exception {
        Object bridge = shadowOf((WebView) view.findViewById(R.id.webview)).getJavascriptInterface("PlayIconJsInterface");
        // The bridge is called by reflection because its type is not referenced here;
        // setAccessible allows the call even if the bridge's class is not public.
        Method call = bridge.getClass().getMethod(method);
        call.setAccessible(true);
        call.invoke(bridge);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean happened(String event) throws InterruptedException {
        for (int i = 0; i < 200 && !events.contains(event); i++) {
            Thread.sleep(50);
        }
        return events.contains(event);
    }

    @Test
    public void pageIsToldTheDownloadedVideo() throws Exception {
        WebView web = view.findViewById(R.id.webview);
        // Simulates the page finishing loading, which makes the view evaluate init(...) with a
        // JSON string argument.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        String init = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(init, init.startsWith("init("));
        // Drops "init(" (5 characters) and the final ")", then parses the JSON string literal
        // inside, whose text is itself the JSON payload.
        String payload = (String) new JSONTokener(init.substring(5, init.length() - 1)).nextValue();
        String video = new JSONObject(payload).getString("video");
        assertTrue(video, video.startsWith("file://") && new File(video.substring(7)).isFile());
    }

    @Test
    public void aLinkOutsideThePageOpensOutsideTheView() throws Exception {
        WebView web = view.findViewById(R.id.webview);
        String page = shadowOf(web).getLastLoadedUrl();
        // A foreign URL must not replace the page; it goes to an activity started by the host with
        // that URL as data.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/more");
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertEquals("https://example.com/more", shadowOf(host).getNextStartedActivity().getDataString());
    }

    @Test
    public void validImpressionIsReportedAfterThePlayIconTime() throws Exception {
        boolean reported = false;
        // Up to 60 rounds of 100 ms, about 6 s, idling the main looper each round so posted work
        // runs while the /event bodies are scanned.
        for (int i = 0; i < 60 && !reported; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            for (String body : server.server().bodies("/event")) {
                reported |= body.contains("\"event_name\":\"valid_imp\"");
            }
        }
        assertTrue(reported);
    }

    @Test
    public void tapPlaysTheAdForAnOrdinaryPlayIcon() throws Exception {
        // Tapping play on an ordinary PlayIcon reports a click for offer 401, makes the placement
        // unavailable and removes it from readyPlayIconAds.
        page("onClickPlay");
        assertTrue(happened("clicked " + PID + " 401"));
        assertTrue(happened("unavailable " + PID));
        assertNull(OfferManager.readyPlayIconAds.get(PID));
        // the offer (type 4) plays in the H5 game screen
        Intent ad = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IGEWebviewPortraitActivity.class.getName(), ad.getComponent().getClassName());
    }

    @Test
    public void tapOpensTheStoreForAStorePlayIcon() throws Exception {
        // Setting the ready offer's playicon type to "1" switches the tap to the store path: an
        // ACTION_VIEW intent, and nothing started from the host activity.
        OfferManager.readyPlayIconAds.get(PID).getOfferInfo().setPlayicon_type("1");
        page("onClickPlay");
        assertTrue(happened("clicked " + PID + " 401"));
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    private class Recorder implements PlayIconAdListener {
        public void onPlayIconAdDisplayed(String pid) { events.add("displayed " + pid); }
        public void onPlayIconAdHided(String pid) { events.add("hided " + pid); }
        public void onPlayIconAdAvailabilityChanged(String pid, boolean available, SENError error) {
            events.add((available ? "available " : "unavailable ") + pid);
        }
        public void onPlayIconAdDisplayFailed(String pid, SENError error) { events.add("failed " + pid); }
        public void onPlayIconAdClicked(String pid, String offerId) { events.add("clicked " + pid + " " + offerId); }
    }
}
