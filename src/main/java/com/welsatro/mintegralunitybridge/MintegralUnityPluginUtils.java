package com.welsatro.mintegralunitybridge;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * Gives the bridge the Activity that Unity runs in, or null before Unity has one.
 */
public class MintegralUnityPluginUtils {

    public static Activity getActivity() {
        return UnityPlayer.currentActivity;
    }
}
