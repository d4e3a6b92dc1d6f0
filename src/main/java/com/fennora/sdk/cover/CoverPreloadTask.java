/*
 * Downloads an image from a URL into the local_cover storage folder on an AsyncTask background
 * thread, skipping the download when a valid image already exists at the target path.
 * doInBackground hands off to downloadCover, which builds the target path from extractFileName,
 * deletes any file there that fails the image check, and stores the outcome in downloaded.
 * getDownloaded and isSuccess both report that flag after the task has run.
 */
package com.fennora.sdk.cover;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.fennora.sdk.utils.ImageUtils;
import com.fennora.sdk.utils.SenLogger;
import com.fennora.websdk.download.FileDownloader;
import com.fennora.websdk.cache.StorageUtils;

import java.io.File;

/**
 * use to load cover and icon in advance
 */
public class CoverPreloadTask extends AsyncTask<Void, Void, Void> {
    private final String logTag = "CoverPreloadTask";

    String url = "";
    private Context context;
    /**
     * Stays false until a download succeeds or a valid image is found; if any step throws, the
     * catch leaves it unchanged.
     */
    private boolean downloaded;

    public CoverPreloadTask(Context context, String url){
        this.url = url;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return downloadCover(params);
    }

    protected Void downloadCover(Void... voids) {
        try {
            final String dirPath = StorageUtils.getStoragePath(context, "local_cover");
            String destFile = dirPath + File.separator + extractFileName(url);
            // A file that fails the image check is treated as incomplete and removed so the
            // download starts from nothing.
            if (!ImageUtils.isValidImage(destFile)) {
                if (!TextUtils.isEmpty(destFile)) {
                    SenLogger.d(logTag, "no need to load cover or icon is not completed=" + url);
                    File temp = new File(destFile);
                    temp.delete();
                }
                downloaded = new FileDownloader().download(url, dirPath, extractFileName(url));
                SenLogger.i(logTag, "cover pre download file = " + url + " result=" + downloaded);
            }else{
                downloaded = true;
                SenLogger.d(logTag, "no need to load cover or icon=" + url);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean getDownloaded(){
        return downloaded;
    }

    public boolean isSuccess(){
        return getDownloaded();
    }

    /**
     * Returns the last path segment, including its leading slash.
     */
    public static String extractFileName(String urlOrPath) {
        String filename = "";
        try {
            filename = urlOrPath.substring(urlOrPath.lastIndexOf("/"));
            SenLogger.i("getUrlName", "file name = " + filename);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filename;
    }

}
