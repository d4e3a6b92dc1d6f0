package com.fennora.websdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

/**
 * Common base of the SDK's full-screen activities (offer wall, video/IVE containers, IGE web view).
 */
public class BaseActivity extends Activity {

    protected Context context;
    /** Orientation of the screen that opened this one, from the "orientationFrom" extra. */
    protected int orientationFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    /**
     * Re-applies the immersive full-screen window mode (status and navigation bars hidden); the
     * subclasses call it on create, resume, focus gain and configuration change.
     */
    protected void applyFullScreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    protected void refreshWindow() {
        applyFullScreen();
    }

    protected void applyWebSettings() {
        applyFullScreen();
    }
}
