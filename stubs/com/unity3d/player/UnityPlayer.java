// Stand-in for the Unity engine's com.unity3d.player.UnityPlayer (not Unity itself): it holds the
// activity the game runs in and records each message sent to a GameObject instead of delivering it.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message sent so far, as {gameObject, method, message}, oldest first. */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + methodName + "(" + message + ")");
        messages.add(new String[]{gameObject, methodName, message});
    }
}
