package com.fennora.sdk.sen;

/**
 * Builds the keys of the values that AdHelper keeps in its preferences.
 */
public class PrefKeys {
    public static String buildKey(String name, String id) {
        return name + "_" + id;
    }
}
