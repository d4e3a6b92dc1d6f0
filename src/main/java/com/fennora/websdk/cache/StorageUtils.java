/*
 * File-system helpers that work on path strings. getStorageFile maps paths beginning with /sdcard
 * or /mnt/sdcard onto the external storage root and leaves other paths as they are, and deleteFile
 * uses that mapping to remove a single file. deleteDirectory clears everything under a directory,
 * and deleteEmptyDirectory removes one directory that is already empty. getStoragePath picks an
 * app-specific external directory and falls back to internal files storage. External storage
 * counts as usable when it is mounted, or always when Build.MODEL is exactly "sdk".
 */
package com.fennora.websdk.cache;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public final class StorageUtils {
    /**
     * 删除fileUrl指定的文件
     * @return    true:成功    false:失败
     */
    public static boolean deleteFile(String fileUrl) {
        File file = getStorageFile(fileUrl);
        boolean rs = false;
        // Returns false without deleting anything when the mapped file is null (storage unusable),
        // does not exist, or is a directory.
        if (file != null && file.isFile()) {
            rs = file.delete();
        }
        return rs;
    }

    /**
     * 删除文件夹
     */
    public static void deleteDirectory(String dirPath) {
        File file = new File(dirPath);
        if (file.exists()) {
            // Empties dirPath depth-first but leaves dirPath itself in place; a missing path, or
            // one whose listFiles returns null, makes the call do nothing, and any exception from
            // delete is swallowed.
            File[] subFile = file.listFiles();
            if (subFile != null){//子文件
                for (File f1:subFile){
                    if (f1.isDirectory()){//子文件夹
                        deleteDirectory(f1.getAbsolutePath());
                        try {
                            f1.delete();
                        }catch (Exception e){
                        }
                    }else{
                        if (f1.exists()){
                            // For a plain file, the recursive call finds that listFiles returns
                            // null and returns at once, so only the delete below does any work.
                            deleteDirectory(f1.getAbsolutePath());
                            try {
                                f1.delete();
                            }catch (Exception e){
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 删除空文件夹
     * @param directoryPath 需要删除的空文件夹路径
     */
    public static void deleteEmptyDirectory(String directoryPath) {
        File directory = new File(directoryPath);
        // 尝试删除目录
        boolean success = directory.delete();

        // File.delete fails on a non-empty directory, so its contents must be removed first, for
        // example with deleteDirectory; the result is only printed, not returned.
        if (success) {
            System.out.println("Successfully deleted empty directory: " + directoryPath);
        } else {
            System.out.println("Failed to delete empty directory: " + directoryPath);
        }
    }

    /**
     * 将/sdcard或/mnt/sdcard开头的路径映射到外部存储目录，外部存储不可用时返回null
     */
    public static File getStorageFile(String filePath) {
        File file = null;
        boolean flag = true;
        // Backslashes become forward slashes first, so input such as \sdcard\a.txt still matches
        // the prefix checks below.
        filePath = filePath.replaceAll("\\\\", "/");
        String sdcard = "/sdcard";
        String mntSdcard = "/mnt/sdcard";
        int sdcardLen = -1;
        // The /sdcard test runs first, and /mnt/sdcard does not start with /sdcard, so it reaches
        // the second branch. Example: "/sdcard/h5/a.js" gives sdcardLen 7 and the child "/h5/a.js"
        // under the external storage root.
        if (filePath.indexOf(sdcard) == 0) {
            sdcardLen = sdcard.length();
        } else if (filePath.indexOf(mntSdcard) == 0) {
            sdcardLen = mntSdcard.length();
        } else {
            flag = false;
        }
        // A mapped path becomes null only when storage is unusable and the device is not an
        // emulator; an unmapped path is wrapped as it is.
        if (flag) {
            if(isExternalStorageUsable()){
                file = new File(Environment.getExternalStorageDirectory(), filePath.substring(sdcardLen));
            }else if(isEmulator()){
                file = new File(Environment.getExternalStorageDirectory(), filePath.substring(sdcardLen));
            }else{
                file = null;
            }
        } else {
            file = new File(filePath);
        }
        return file;
    }

    private static boolean isExternalStorageUsable() {
        try {
            // An emulator is always reported as usable, and any exception from the state query
            // counts as unusable.
            if(!isEmulator()){
                return Environment.MEDIA_MOUNTED.equals(Environment
                        .getExternalStorageState());
            }else{
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 返回指定目录下的原生存放路径
     */
    public static String getStoragePath(Context context, String dirname){
        String targetDir = "";
        // getExternalFilesDir can return null even when storage is mounted, so both fallbacks
        // build the string <filesDir>/<dirname> without creating the directory; for example, "h5"
        // gives <filesDir>/h5.
        if (isExternalStorageUsable()) {
            File file = context.getExternalFilesDir(dirname);
            if (file != null) {
                targetDir = file.getAbsolutePath();
            } else {
                file = context.getFilesDir();
                targetDir = file.getAbsolutePath() + File.separator + dirname;
            }
        } else {
            File file = context.getFilesDir();
            targetDir = file.getAbsolutePath() + File.separator + dirname;
        }
        return targetDir;
    }

    // 检测是否为模拟器
    private static boolean isEmulator() {
        return Build.MODEL.equals("sdk");
    }

}
