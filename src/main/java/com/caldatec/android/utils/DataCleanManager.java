/*
 * Measures and empties cache folders by walking them recursively with java.io.File. The clean
 * methods delete the contents of the internal and external cache folders but keep the folders
 * themselves. getCacheSize sums file lengths and formats the total in binary units.
 */
package com.caldatec.android.utils;

import android.content.Context;
import android.os.Environment;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.math.BigDecimal;

/**
 * Clears the app's cache folders (the image loader's disk cache lives there) and reports how
 * much they hold.
 */
public class DataCleanManager {

    /**
     * Deletes everything under /data/data/&lt;package&gt;/cache, then lets the image loader reopen
     * its (now empty) disk cache there and drop its memory cache.
     */
    public static void cleanInternalCache(Context context) {
        deleteFilesByDirectory(context.getCacheDir());
        // The image loader is touched only once it is initialised, so cleaning also works before
        // it has been set up.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearDiskCache();
            ImageLoader.getInstance().clearMemoryCache();
        }
    }

    /** Deletes everything under the external cache folder, when external storage is mounted. */
    public static void cleanExternalCache(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteFilesByDirectory(context.getExternalCacheDir());
        }
    }

    /** Total size of the folder's files, as text such as "0.00KB" or "1.25MB". */
    public static String getCacheSize(File file) throws Exception {
        return getFormatSize(getFolderSize(file));
    }

    private static void deleteFilesByDirectory(File directory) {
        if (directory == null || !directory.isDirectory()) {
            return;
        }
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File item : files) {
            // Children are deleted first because File.delete fails on a non-empty folder.
            if (item.isDirectory()) {
                deleteFilesByDirectory(item);
            }
            // A failed delete returns false and is ignored, so files that cannot be deleted simply
            // remain.
            item.delete();
        }
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null when a folder cannot be read, and such a folder then counts as 0.
        File[] files = file.listFiles();
        if (files != null) {
            for (File item : files) {
                size += getFolderSize(item);
            }
        }
        return size;
    }

    private static String getFormatSize(double size) {
        String[] units = {"KB", "MB", "GB", "TB"};
        // Sizes are always shown in KB or larger. For example, 1,310,720 bytes becomes 1280 KB,
        // then 1.25, giving "1.25MB". A size of 0 gives "0.00KB", and the loop stops at TB.
        double value = size / 1024;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
    }
}
