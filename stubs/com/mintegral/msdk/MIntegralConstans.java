// Stand-in for the Mintegral ad SDK (com.mintegral.msdk): the one constant the Unity bridge sets.
package com.mintegral.msdk;

public class MIntegralConstans {
    /** Play a rewarded video only once it is downloaded. The stand-in has no download to wait for. */
    public static boolean IS_DOWANLOAD_FINSH_PLAY = false;
}
