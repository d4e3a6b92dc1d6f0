/*
 * Supplies two separate random UUIDs, each cached in a static field and persisted in the
 * Mediation_Shared_Preferences store so the same value comes back after a restart. Both methods
 * follow one path: the memory cache first, then the stored value, then a fresh UUID that is
 * written back. Both are synchronized on the class, so concurrent first calls in one process get
 * the same value.
 */
package com.fennora.sdk.environment;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 向外提供默认uuid和tga uuid
 */

public class UuidProvider {

    /**
     * Process-wide caches; null or empty means the value has not been loaded yet.
     */
    private static String cachedUuid;
    private static String tgaUuid;
    private static final String DEFAULT_UUID_ENABLED = "uuidEnabled";
    private static final String DEFAULT_TGAUUID_ENABLED = "tgauuidEnabled";

    /**
     * tga uuid，本地没有时随机生成并保存
     */
    public static synchronized String getTgaUuid(Context context) {
        if (!TextUtils.isEmpty(tgaUuid)) {
            return tgaUuid;
        } else {
            try {
                SharedPreferences sp = context.getSharedPreferences("Mediation_Shared_Preferences", Context.MODE_PRIVATE);
                // The enabled flag defaults to true; when it is stored as false nothing is read or
                // generated, and the field is returned as it stands, null or empty.
                if (sp.getBoolean(DEFAULT_TGAUUID_ENABLED, true)) {
                    tgaUuid = sp.getString("tgaUUID", "");
                    if (TextUtils.isEmpty(tgaUuid)) {
                        // generate a local uuid
                        tgaUuid = UUID.randomUUID().toString();
                        SharedPreferences.Editor spe = sp.edit();
                        spe.putString("tgaUUID", tgaUuid);
                        // apply() writes in the background, and the in-memory field set just above
                        // is what later calls return.
                        spe.apply();
                    }
                }
            } catch (Exception e) {
                // Errors are only printed; the method still returns the field, which may still be
                // null or empty.
                e.printStackTrace();
            }
        }

        return tgaUuid;
    }

    /**
     * default uuid
     */
    public static synchronized String getCachedUuid(Context context) {
        if (!TextUtils.isEmpty(cachedUuid)) {
            return cachedUuid;
        } else {
            try {
                SharedPreferences sp = context.getSharedPreferences("Mediation_Shared_Preferences", Context.MODE_PRIVATE);
                // Same steps as getTgaUuid, but with its own flag and key, so the two identifiers
                // are generated and stored apart.
                if (sp.getBoolean(DEFAULT_UUID_ENABLED, true)) {
                    cachedUuid = sp.getString("cachedUUID", "");
                    if (TextUtils.isEmpty(cachedUuid)) {
                        // generate a local uuid
                        cachedUuid = UUID.randomUUID().toString();
                        SharedPreferences.Editor spe = sp.edit();
                        spe.putString("cachedUUID", cachedUuid);
                        spe.apply();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachedUuid;
    }
}
