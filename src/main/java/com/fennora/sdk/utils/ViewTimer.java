/*
 * Measures how long an offer stays in view and reports a valid impression once a set time is
 * reached. A java.util.Timer thread runs a task every period. The task posts a tick message to a
 * Handler bound to the constructing thread's Looper, then increments the per-key count. The
 * handler turns the count into milliseconds and compares it with targetElapsed, and the two
 * threads share state only through the concurrent maps keyed by key. Construct on a thread with a
 * Looper, call start once, and call reset to stop; after reset the instance cannot start again.
 */
package com.fennora.sdk.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.fennora.sdk.offer.OfferSmash;
import com.fennora.sdk.sen.OfferManager;
import com.fennora.sdk.sen.SenSdkCore;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Counts 500 ms ticks for one key and fires a valid-impression report once elapsed milliseconds
 * equal targetElapsed.
 */
public class ViewTimer {

    private static String TAG = "SanObject";

    // timer
    private Timer timer = null;
    private TimerTask timerTask = null;

    // handler
    private Handler handler = null;

    // ticks
    private static long elapsedTicks = 0;
    // tick frequency in milliseconds
    private static int initialDelay = 500;
    private static int period = 500;
    private boolean paused = false;

    // map of keys -> to pause flags, elapsedTicks
    private ConcurrentHashMap<String, Long> elapsedByKey = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, Boolean> pausedByKey = new ConcurrentHashMap<>();
    /**
     * Compared with elapsed milliseconds (ticks × 500). For example, 3000 matches at tick 6.
     * Values that are not a multiple of 500 never match.
     */
    private long targetElapsed = 0;
    private String uuid;
    private ConcurrentHashMap<String, OfferSmash> offerMap;
    private Activity activity;

    String key;

    public ViewTimer(String key, String uuid,long targetElapsed ,ConcurrentHashMap<String, OfferSmash> offerMap,Activity activity) {
        // reset ticks
        elapsedTicks = 0;
        paused = false;
        this.uuid = uuid;
        this.targetElapsed = targetElapsed;
        this.offerMap = offerMap;
        this.activity = activity;
        this.key = key;
        // reset the map
        elapsedByKey.put(key, elapsedTicks);
        pausedByKey.put(key, paused);

        // handler on the creating thread's looper
        handler = new Handler()   {
            public void handleMessage(Message msg) {
                int what = msg.what;

                switch(what) {
                    case 0:
                        // call our hook
                        onTimerTick();
                        break;
                }
            }
        };

        // our timer
        timer = new Timer();

        // what to do every time timer ticks
        timerTask = new TimerTask() {
            @Override
            public void run() {
                long ticks = elapsedByKey.get(key);
                boolean paused = pausedByKey.get(key);
                // post a tick message
                postTick(0);
                // While paused, the task sleeps in 500 ms steps without counting. This holds the
                // Timer's single thread, so no further runs start until resume or reset clears the
                // flag.
                do {
                    try {
                        Thread.sleep(period);
                    } catch (InterruptedException e) {
                    }
                } while(pausedByKey.get(key) == true);
                ticks += 1;
                elapsedByKey.put(key, ticks);
            }
        };
    }

    public void pause() {
        pausedByKey.put(key, true);
    }

    public boolean isPaused() {
        return pausedByKey.get(key);
    }

    public long getElapsed() {
        long elapsed = elapsedByKey.get(key);
        elapsed *= period;
        return elapsed;
    }

    public void resume() {
        pausedByKey.put(key, false);
    }
    private void onTimerTick() {
        long ticks = elapsedByKey.get(key);
        long elapsed = ticks * period;
        DateFormat.format("mm:ss", elapsed);
        // The count grows by exactly one per run, so equality is met at most once; with a
        // targetElapsed of 2000, the report fires when the count is 4.
        if(elapsed == targetElapsed){
            sendValidImp();
        }
    }

    private void sendValidImp(){
        // Returns without reporting when the activity, uuid or key is missing, or when no ready
        // play-icon ad is stored under key.
        if(activity == null || TextUtils.isEmpty(uuid) || TextUtils.isEmpty(key) || SenSdkCore.getInstance().offerManager == null
                || OfferManager.readyPlayIconAds == null || OfferManager.readyPlayIconAds.get(key) == null){
            return;
        }
        EventTracker.getInstance(activity).reportValidImp(key,uuid,OfferManager.readyPlayIconAds.get(key).getOfferInfo().getOfferid(),OfferManager.readyPlayIconAds.get(key).getOfferInfo().getCampaignid());
        SenSdkCore.getInstance().reportOfferEvent(key,uuid,OfferManager.readyPlayIconAds.get(key).getOfferInfo(),"valid_imp",5);
    }

    public void start() {
        pausedByKey.put(key, false);
        if(timer != null && timerTask != null) {
            // Scheduling the same TimerTask twice throws IllegalStateException, so a second start
            // fails; after reset both are null and start does nothing.
            timer.schedule(timerTask, initialDelay, period);
        }
    }

    public void reset() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        // reset ticks
        elapsedTicks = 0;
        elapsedByKey.put(key, elapsedTicks);
        pausedByKey.put(key, false);
    }

    public void postTick(int kind) {
        if(handler != null) {
            Message msg = Message.obtain(handler, kind);
            handler.sendMessage(msg);
        }
    }
}
