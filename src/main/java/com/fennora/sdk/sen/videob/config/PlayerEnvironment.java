package com.fennora.sdk.sen.videob.config;

import android.content.Context;

/**
 * Process-wide setup of the video header player: keeps the application context that the player
 * opens its sources with.
 */
public class PlayerEnvironment {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return appContext;
    }
}
