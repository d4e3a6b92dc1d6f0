// Stand-in for the Mintegral ad SDK (com.mintegral.msdk): the internal class the Unity bridge reaches by
// reflection to set the channel. It keeps the value as given; nothing decodes it.
package com.mintegral.msdk.base.common.net;

public class Aa {
    private static String channel;

    private static void b(String value) {
        channel = value;
    }

    public static String getChannel() {
        return channel;
    }
}
