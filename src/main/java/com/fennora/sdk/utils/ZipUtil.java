package com.fennora.sdk.utils;

import com.fennora.websdk.cache.ZipUtils;

import java.io.File;

/**
 * Unpacks a downloaded offer zip; the zip itself is kept (its md5 is checked again later).
 */
public class ZipUtil {

    /**
     * @param target the folder to unpack into; null means "data" beside the zip
     * @return false when the zip can't be read or holds no entry
     */
    public static boolean unzip(File zip, String target) {
        if (target == null) {
            target = new File(zip.getParentFile(), "data").getPath();
        }
        try {
            ZipUtils.unzip(zip.getPath(), target);
            String[] unpacked = new File(target).list();
            return unpacked != null && unpacked.length > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
