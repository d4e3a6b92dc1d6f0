package com.fennora.sdk.sen;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Decodes the H5 update reply: Base64 (NO_WRAP) of the UTF-8 JSON text.
 */
public class CryptoUtil {

    public static String decrypt(String data) {
        return new String(Base64.decode(data, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
