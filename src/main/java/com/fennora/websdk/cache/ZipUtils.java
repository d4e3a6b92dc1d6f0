/*
 * Extracts every entry of a zip archive into a target directory, creating parent folders as needed
 * and copying each file through a 1 KB buffer. Any failure, checked or not, is rethrown unchanged
 * through the generic rethrow helper, so callers get the original exception type without a throws
 * clause.
 */
package com.fennora.websdk.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {
    /**
     * 解压zip文件
     * @param filePath 文件路径
     * @param outputTarget 解压到指定文件夹
     */
    public static void unzip(String filePath,String outputTarget){
        InputStream is = null;
        ZipInputStream zis = null;
        try {
            is = new FileInputStream(filePath);
            zis = new ZipInputStream(is);
            OutputStream os = null;
            ZipEntry entry = null;
            // The canonical root ends with a separator so that a sibling such as /data/h5x is not
            // accepted as lying inside /data/h5.
            String targetRoot = new File(outputTarget).getCanonicalPath() + File.separator;
            //读取ZIP包的这个条目（文件或文件夹）
            while ((entry = zis.getNextEntry()) != null) {
                String entryFilePath = entry.getName();
                //跳过解压后会落到目标文件夹之外的条目
                if (!new File(outputTarget + File.separator + entryFilePath).getCanonicalPath().startsWith(targetRoot)) {
                    continue;
                }
                //判断是文件还是文件夹
                if (entry.isDirectory()) {//文件夹
                    String name = entry.getName();
                    //滤掉最后一个"/"
                    name = name.substring(0, name.length() - 1);
                    // ZipEntry.isDirectory is true only for names ending in "/", so the substring
                    // above always removes exactly that slash; mkdirs has no effect when the
                    // folder already exists.
                    File folder = new File(outputTarget + File.separator + name);
                    folder.mkdirs();
                } else {//文件
                    File targetFile = new File(outputTarget
                            + File.separator + entryFilePath);
                    //判断文件是否存在
                    if (!targetFile.exists()) {
                        // The parent is never null here, because the path always contains the
                        // output target and a separator.
                        targetFile.getParentFile().mkdirs();
                        targetFile.createNewFile();
                    }
                    //以文件的形式输出流
                    os = new FileOutputStream(targetFile, false);
                    // The stream was opened with append set to false, so an existing file is
                    // overwritten rather than extended.
                    byte[] buffer = new byte[1024];
                    int len;
                    // zis.read returns -1 at the end of the current entry, not at the end of the
                    // archive, so each pass of this loop copies exactly one entry.
                    while ((len = zis.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                        os.flush();
                    }
                    os.close();
                }
            }
            zis.close();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // 原样抛出受检异常，无需在方法签名中声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At the call site, T is inferred as RuntimeException, so the compiler asks for no throws
        // clause; the cast is erased at runtime, and the original Throwable propagates. The
        // declared return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
