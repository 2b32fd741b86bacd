/*
 * Measures and empties the app's internal and external cache folders. getTotalCacheSize sums both
 * with a recursive walk and formats the total in binary units. clearAllCache deletes each child of
 * both folders through AppHelper.deleteRecursively. A null external cache folder counts as empty
 * in both methods.
 */
package com.quateno.lubo.util;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * The app's cache is its internal and external cache folders.
 */
public class CacheUtils {

    /**
     * The size of both folders as text, for example "0B", "512B", "1.50KB" or "2.25MB".
     */
    public static String getTotalCacheSize(Context context) {
        long size = folderSize(context.getCacheDir()) + folderSize(context.getExternalCacheDir());
        if (size < 1024) {
            // Byte counts are whole numbers, so only this range is printed without decimals.
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size;
        int unit = -1;
        // Divides by 1024 until the value is below 1024 or the unit is GB. For example, 3,145,728
        // bytes becomes 3072 KB and then 3 MB, printed as "3.00MB". Totals above 1024 GB stay in
        // GB, for example "2048.00GB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }

    /**
     * Deletes everything inside both folders; the folders themselves stay.
     */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long folderSize(File file) {
        if (file == null) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null for a folder that cannot be read, which then adds 0 to the total.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        // Each child is deleted, not the folder, so the cache directories still exist afterwards.
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                AppHelper.deleteRecursively(child.getPath());
            }
        }
    }
}
