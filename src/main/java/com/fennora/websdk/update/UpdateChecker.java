/*
 * A background thread that asks the server whether a newer web bundle exists and, if so,
 * downloads, verifies and installs it into the app's "h5" storage directory. The constructor reads
 * the stored version code and name from preferences, checks for an existing h5/index.html and
 * publishes that result to WebSdkManager. run() posts the device parameters with those versions,
 * decrypts the reply, and stops early when the server's version code matches and the index file
 * exists. Otherwise it downloads ige.zip into the "cache" directory, checks its MD5, unzips it,
 * and renames the cache directory to h5. The listener's result comes from a final check for
 * index.html.
 */
package com.fennora.websdk.update;

import android.content.Context;
import android.text.TextUtils;

import com.fennora.sdk.DeviceParams;
import com.fennora.sdk.sen.CryptoUtil;
import com.fennora.sdk.utils.EventTracker;
import com.fennora.sdk.utils.Md5Util;
import com.fennora.sdk.utils.PingUtil;
import com.fennora.sdk.utils.SenLogger;
import com.fennora.websdk.ApiUrls;
import com.fennora.websdk.PrefsUtil;
import com.fennora.websdk.WebSdkManager;
import com.fennora.websdk.download.FileDownloader;
import com.fennora.websdk.listener.LoadListener;
import com.fennora.websdk.net.HttpRequest;
import com.fennora.websdk.cache.StorageUtils;
import com.fennora.websdk.cache.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class UpdateChecker extends Thread {

    String url = "";
    private Context context;
    private LoadListener listener;
    private boolean indexExists;
    private int versionCode = 0;
    String versionName = "0.0.0";

    public UpdateChecker(Context context, String url, LoadListener listener) {
        // An empty or null url falls back to ApiUrls.igeCheckUrl as the request target.
        if(TextUtils.isEmpty(url)){
            this.url = ApiUrls.igeCheckUrl;
        }else{
            this.url = url;
        }

        this.context = context;
        this.listener = listener;
        // The keys "android_debug" and "android_debug_" hold the installed bundle's version code
        // and name, written only after a successful install in run(); 0 and "0.0.0" mean nothing
        // has been recorded.
        versionCode = PrefsUtil.getInt2(context, "android_debug", 0);
        versionName = PrefsUtil.getString2(context, "android_debug_", "0.0.0");
        String storagePath = StorageUtils.getStoragePath(context, "h5");
        File file = new File(storagePath, "index.html");
        // Readiness is published as soon as the checker is built, before any network work, so a
        // previously installed bundle counts as ready right away.
        indexExists = file.exists();
        SenLogger.e("ige_sdk","_exists: "+ indexExists);
        WebSdkManager.setReady(indexExists);
    }

    @Override
    public void run() {
        try {
            long dist_start_ms = System.currentTimeMillis();
            JSONObject jsonObject = DeviceParams.getInstance().getParamsJson();
            jsonObject.put("sdk_version", "1.1.5.2.2");
            jsonObject.put("websdk_version_code", versionCode);
            jsonObject.put("websdk_version", versionName);
            String json = HttpRequest.request(url, "POST", jsonObject);
            // Latency reporting needs a context. The ping string joins every value in
            // PingUtil.pingResults and adds a trailing comma, so values "12" and "30" give
            // "12,30,".
            if(context != null){
                StringBuffer sb = new StringBuffer();
                Iterator<Map.Entry<String, String>> iterator = PingUtil.pingResults.entrySet().iterator();
                Map.Entry<String, String> next ;
                while (iterator.hasNext()){
                    next  = iterator.next();
                    sb.append(next.getValue()).append(",");
                }
                String pingStr = sb.toString();
                long dist_end_ms = System.currentTimeMillis();
                long checkCostMs = dist_end_ms - dist_start_ms;
                EventTracker.getInstance(context).reportApiCost("ige_check", checkCostMs,pingStr);
            }

            // A decrypt or JSON parse failure falls to the outer catch, which reports
            // onLoadFailed.
            json = CryptoUtil.decrypt(json);

            JSONObject result = new JSONObject(json);
            // optInt and optString return 0 and "" for missing keys, so a reply without
            // version_code matches a stored code of 0.
            int version_code = result.optInt("version_code");
            String version_name = result.optString("version_name");
            String bundleUrl = result.optString("url");
            String md5 = result.optString("md5");

            // Both conditions are required: a matching version with a missing index.html still
            // downloads and reinstalls.
            if(version_code == versionCode && indexExists){
                //已是最新版本
                if(listener != null){
                    listener.onLoadSuccess();
                }
                return;
            }

            // Without a context no storage path can be built, so the thread stops here without
            // calling the listener.
            if(context == null){
                return;
            }

            long dist_down_ms = System.currentTimeMillis();
            String targetDir = StorageUtils.getStoragePath(context, "h5");//最终解压到该目录
            String targetCacheDir = StorageUtils.getStoragePath(context, "cache");//下载到该目录，完成后解压到targetDir最终目录
            FileDownloader downloader = new FileDownloader();
            downloader.download(bundleUrl, targetCacheDir, "ige.zip");
            String targetFilePath = targetCacheDir + File.separator + "ige.zip";
            // When the MD5 check fails, nothing is unzipped or removed, and the outcome depends on
            // whatever h5/index.html already holds.
            if(Md5Util.checkFileMd5(targetFilePath, md5)){
                StringBuffer sb = new StringBuffer();
                Iterator<Map.Entry<String, String>> iterator = PingUtil.pingResults.entrySet().iterator();
                Map.Entry<String, String> next ;
                while (iterator.hasNext()){
                    next  = iterator.next();
                    sb.append(next.getValue()).append(",");
                }
                String pingStr = sb.toString();
                long dist_end_ms = System.currentTimeMillis();
                long downloadCostMs = dist_end_ms - dist_down_ms;
                EventTracker.getInstance(context).reportApiCost("ige_dist_downSuccess", downloadCostMs,pingStr);
                try {
                    long dist_unzip_ms = System.currentTimeMillis();
                    // The archive is extracted into the cache directory itself. The zip is then
                    // deleted, the old h5 contents are cleared, and the whole cache directory is
                    // renamed to h5, so anything else left in cache moves along with it. A failed
                    // rename throws an IOException, which is caught below.
                    ZipUtils.unzip(targetFilePath, targetCacheDir);
                    new File(targetFilePath).delete();
                    StorageUtils.deleteDirectory(targetDir);
                    File dirFile = new File(targetCacheDir);
                    if (!dirFile.renameTo(new File(targetDir))) {
                        throw new IOException("rename to " + targetDir + " failed");
                    }
                    if(context != null){
                        long dist_endunzip_ms = System.currentTimeMillis();
                        long unzipCostMs = dist_endunzip_ms - dist_unzip_ms;
                        EventTracker.getInstance(context).reportApiCost("ige_dist_UnZip", unzipCostMs,pingStr);
                    }
                    // The versions are stored only after the rename succeeds, so a failed install
                    // keeps the old code and the next check tries again.
                    PrefsUtil.putInt2(context, "android_debug", version_code);
                    PrefsUtil.putString2(context, "android_debug_", version_name);
                } catch (Exception e) {
                    StorageUtils.deleteDirectory(targetDir);//删除可能坏的目录
                }finally {
                    // This runs whether or not extraction succeeded, so the zip never stays behind
                    // in the cache directory.
                    try {
                        File file = new File(targetFilePath);
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // Success is judged from the file on disk, not from the path taken: a failed MD5 check
            // still reports success while an older index.html remains, but the catch above has
            // already emptied h5, so a failed install reports failure.
            File file = new File(targetDir, "index.html");
            boolean exists = file.exists();
            if(listener != null){
                if(exists){
                    listener.onLoadSuccess();
                }else{
                    listener.onLoadFailed();
                }
            }
        } catch (Exception e) {
            if(listener != null){
                listener.onLoadFailed();
            }
            e.printStackTrace();
        }
    }
}
