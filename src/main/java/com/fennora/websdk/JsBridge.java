/*
 * Receives calls from page JavaScript through @JavascriptInterface methods and turns them into
 * state changes and calls on a WebviewActivity, plus callbacks to a JsCallback listener. The
 * activity and listener come from the constructor or the setters; while either is null, that side
 * of every handler is skipped. The connect-success, connect-fail and disconnect handlers post
 * their work to the UI thread, because JavaScript interface calls arrive on a WebView background
 * thread, and each sets exactly one of the activity's igeSuccess, connectFailed and disconnected
 * flags. In those three handlers, leadVideoFlag (0, 1 or 2) chooses how the lead video is treated,
 * and the final steps run only once videoComplete is true or the flag is 0. The other handlers
 * forward their payloads directly on the calling thread.
 */
package com.fennora.websdk;

import android.webkit.JavascriptInterface;

import com.fennora.websdk.activity.WebviewActivity;
import com.fennora.websdk.listener.JsCallback;

public class JsBridge {
    private WebviewActivity activity;
    private JsCallback listener;
    /**
     * Set only on a connect success with a listener and a flag other than "igeFlag=1"; otherwise
     * it keeps its earlier value, which starts at 0.
     */
    private long connectTime;
    private long loadTime;

    public JsBridge(WebviewActivity activity, JsCallback listener) {
        this.listener = listener;
        this.activity = activity;
    }

    /**
     * Leaves activity and listener null, so every handler does nothing until the setters are
     * called.
     */
    public JsBridge() {
    }

    public void setActivity(WebviewActivity activity) {
        this.activity = activity;
    }

    public void setListener(JsCallback listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void onConnectSuccess(final String flag) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // For flag 2, onTrailFinished runs before any connection flags are updated.
                    if (activity.leadVideoFlag == 2) {
                        activity.onTrailFinished();
                    }
                    activity.igeSuccess = true;
                    activity.connectFailed = false;
                    activity.disconnected = false;
                    activity.cancelNoAdTimer();
                    // Flag 1 unmutes the video; flags 0 and 2 mute it.
                    if (activity.leadVideoFlag == 1) {
                        activity.unmuteVideo();
                    } else {
                        activity.muteVideo();
                    }
                    // A success reported with "igeFlag=1" keeps the previous connectTime, so the
                    // listener gets that earlier time, or 0 if none was stored.
                    if (listener != null && !"igeFlag=1".equals(flag)) {
                        connectTime = System.currentTimeMillis();
                    }

                    // If the video is still playing and a lead video is used, only the flags and
                    // audio above change here.
                    if (activity != null && (activity.videoComplete || activity.leadVideoFlag == 0)) {
                        if (listener != null) {
                            loadTime = activity.getLoadDuration();
                            // The third argument is "0" when the lead video was ready and "-1"
                            // otherwise.
                            listener.onConnected(connectTime, loadTime, activity.leadVideoReady ? "0" : "-1", activity.sdkStatus, activity.preloadCostStatus);
                        }
                        activity.hideLoadingMask();
                        // Flag 1 skips the countdown.
                        if (activity.leadVideoFlag != 1) {
                            activity.startCountDown();
                        }
                        // This mute runs in every case, so the unmute above for flag 1 lasts only
                        // while the video is not complete.
                        activity.muteVideo();
                        activity.showEndcard(true);

                        activity.markClickTime();
                        // With no lead video (flag 0), the video ad and endcard background start
                        // here.
                        if (activity.leadVideoFlag == 0) {
                            activity.playVideoAd();
                            activity.showEndcardBackground();
                        }
                        activity.scheduleTipShow();
                    }
                }
            });
        }
    }

    /**
     * Runs on the JavaScript thread, not the UI thread, unlike the connect handlers.
     */
    @JavascriptInterface
    public void reportIgeData(String data) {

        if (activity != null) {
            activity.onJsTrailEnd(data);
        }
    }

    @JavascriptInterface
    public void reportIgeExp(String data) {
        if (activity != null) {
            activity.setEncodedExtra(data);
        }
    }

    @JavascriptInterface
    public void doEvent(final String data) {

    }

    @JavascriptInterface
    public void doLog(final String data) {

    }

    @JavascriptInterface
    public void startCallback(String data) {
        if (activity != null) {
            activity.onStartWebsdkCalled(data);
        }
    }

    @JavascriptInterface
    public void initCallback(String data) {
        if (activity != null) {
            activity.onInitWebsdkEnd(data);
        }
    }

    /**
     * Records the failure and its message, then ends the trail once video handling allows.
     */
    @JavascriptInterface
    public void onConnectFail(final String error) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Forcing videoComplete for flag 2 means the final block below always runs for
                    // that flag and its video is stopped, never resumed.
                    if (activity.leadVideoFlag == 2) {
                        activity.videoComplete = true;
                    }
                    activity.disconnected = false;
                    activity.igeSuccess = false;
                    activity.connectFailed = true;
                    activity.connectFailMsg = error;
                    activity.cancelNoAdTimer();
                    if (activity.leadVideoFlag == 1 || activity.leadVideoFlag == 2) {
                        if (activity.videoComplete) {
                            activity.stopVideo();
                        } else {
                            activity.resumeVideo();
                        }
                    }
                    if (activity != null && (activity.videoComplete || activity.leadVideoFlag == 0)) {

                        activity.onIgeError(error);
                        // Flags 0 and 2 go to handleOnlineUrl; flag 1 shows the trail-end dialog
                        // instead.
                        if (activity.leadVideoFlag == 0 || activity.leadVideoFlag == 2) {
                            activity.handleOnlineUrl();
                        } else {
                            activity.showTrailEndDialog();
                        }
                        activity.endTrail(false);
                    }

                    // Uses the same condition as the block above, evaluated again after that
                    // handling.
                    if (listener != null && (activity.videoComplete || activity.leadVideoFlag == 0)) {
                        listener.onConnectFailed();
                    }

                }
            });
        }
    }

    /**
     * Like onConnectFail, but the trail-end dialog is shown for every flag and the listener is
     * notified inside the final block.
     */
    @JavascriptInterface
    public void disconnect(final String reason) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity.leadVideoFlag == 2) {
                        activity.videoComplete = true;
                    }
                    activity.disconnected = true;
                    activity.connectFailed = false;
                    activity.igeSuccess = false;
                    activity.disconnectMsg = reason;

                    if (activity.leadVideoFlag == 1 || activity.leadVideoFlag == 2) {
                        if (activity.videoComplete) {
                            activity.stopVideo();
                        } else {
                            activity.resumeVideo();
                        }
                    }
                    if (activity != null && (activity.videoComplete || activity.leadVideoFlag == 0)) {
                        activity.onIgeDisconnect(reason);
                        activity.showTrailEndDialog();
                        activity.endTrail(false);

                        if (listener != null) {
                            listener.onDisconnected();
                        }
                    }
                }
            });
        }
    }

    /**
     * The payload is ignored; only the listener is told.
     */
    @JavascriptInterface
    public void quit(String data) {
        if (listener != null) {
            listener.onQuit();
        }
    }

    /**
     * The progress value is not passed on.
     */
    @JavascriptInterface
    public void progress(float data) {
        if (listener != null) {
            listener.onProgress();
        }
    }

    /**
     * The activity and listener parts run independently; endTrail gets true here, unlike the false
     * passed on failure and disconnect.
     */
    @JavascriptInterface
    public void trailEnd(String data) {
        if (activity != null) {
            activity.setTrailEnd(true);
            activity.onPaidCountdownEnd();
            activity.endTrail(true);
        }
        if (listener != null) {
            listener.onTrailEnd();
        }
    }
}
