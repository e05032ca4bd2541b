/*
 * Empties the app's internal cache, external cache or files directory, keeping the directories
 * themselves, and reports the size of both caches as a readable string. The recursive helpers
 * treat a null directory as empty, so unavailable external storage adds nothing.
 */
package com.zenlarix.middleman.app.util;

import android.content.Context;

import java.io.File;
import java.util.Locale;

public class DataCleanManager {

    public static void cleanInternalCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    //外部存储不可用时 getExternalCacheDir() 为 null
    public static void cleanExternalCache(Context context) {
        deleteContents(context.getExternalCacheDir());
    }

    public static void cleanFiles(Context context) {
        deleteContents(context.getFilesDir());
    }

    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getSize(context.getCacheDir()) + getSize(context.getExternalCacheDir());
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int i = 0;
        // Divides by 1024 until below 1024, stopping at TB, so very large totals are shown in TB.
        while (value >= 1024 && i < units.length - 1) {
            value /= 1024;
            i++;
        }
        // 500 bytes gives "500B" with no decimals; 1536 bytes gives "1.5KB".
        return i == 0 ? size + "B" : String.format(Locale.US, "%.1f%s", value, units[i]);
    }

    //删除目录下的所有内容, 保留目录本身
    private static void deleteContents(File dir) {
        // listFiles returns null for a plain file or an unlistable directory, which ends the
        // recursion.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteContents(child);
            // Children are emptied first because File.delete fails on a non-empty directory.
            child.delete();
        }
    }

    private static long getSize(File file) {
        if (file == null) {
            return 0;
        }
        File[] children = file.listFiles();
        if (children == null) {
            // A null listing is treated as a file and counted by length().
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getSize(child);
        }
        return size;
    }
}
