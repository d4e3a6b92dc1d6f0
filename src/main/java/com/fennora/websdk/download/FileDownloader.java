package com.fennora.websdk.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Synchronous HTTP GET of one file; callers are already on background threads.
 */
public class FileDownloader {

    /**
     * Writes the body to dirPath/fileName (the directory is created, an old file replaced).
     * True only for a 2xx answer whose body was written whole.
     */
    public boolean download(String url, String dirPath, String fileName) {
        HttpURLConnection conn = null;
        File dir = new File(dirPath);
        File target = new File(dir, fileName);
        File part = new File(target.getPath() + ".part");
        try {
            dir.mkdirs();
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                return false;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            target.delete();
            return part.renameTo(target);
        } catch (Exception e) {
            part.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
