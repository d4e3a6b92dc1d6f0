/*
 * checkFileMd5 rejects null arguments and non-files, then compares the digest from getFileMd5
 * ignoring case.
 */
package com.fennora.sdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * md5 checks of downloaded files.
 */
public class Md5Util {

    /**
     * True when the file exists and its md5 (hex, either case) equals md5.
     */
    public static boolean checkFileMd5(String path, String md5) {
        if (path == null || md5 == null || !new File(path).isFile()) {
            return false;
        }
        return md5.equalsIgnoreCase(getFileMd5(path));
    }

    public static String getFileMd5(String path) {
        // Streams the file in 8 KiB chunks, so a large file is never held in memory whole; any
        // error is printed and yields an empty string.
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each byte becomes two lowercase hex digits, so the result is 32 characters; a
                // negative byte such as -85 prints as ab.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
