/*
 * Names the preferences file; PrefsUtil repeats this literal instead of reading it.
 */
package com.fennora.websdk;

public class SdkConstants {
    public static String prefsName = "ige_sdk";
}
