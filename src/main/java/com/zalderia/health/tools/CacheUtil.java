/*
 * Measures and empties the app's internal cache directory, plus the external cache directory when
 * external storage is mounted. Both operations walk subfolders recursively. getTotalCacheSize sums
 * file lengths and formats the total through getFormatSize. clearAllCache removes everything
 * inside each cache directory but leaves the directories themselves.
 */
package com.zalderia.health.tools;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * Size and clearing of the app's caches (internal and external cache directories).
 */
public class CacheUtil {

    /** Total cache size as text, e.g. "0KB", "12.5KB", "3.02MB". */
    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    /**
     * Children are emptied before deletion because File.delete fails on a non-empty directory. A
     * null listFiles ends the walk, and delete failures are ignored.
     */
    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteContents(child);
            }
            child.delete();
        }
    }

    /**
     * A directory's size is the sum of the files beneath it; directory entries themselves add
     * nothing.
     */
    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * Steps are 1024. 12800 bytes give 12.5 → "12.5KB"; 3170000 bytes give 3095.7 KB → 3.023 MB →
     * "3.02MB"; 500 bytes give "0.49KB".
     */
    private static String getFormatSize(long size) {
        if (size <= 0) {
            return "0KB";
        }
        double kb = size / 1024d;
        if (kb < 1024) {
            return format(kb) + "KB";
        }
        double mb = kb / 1024d;
        if (mb < 1024) {
            return format(mb) + "MB";
        }
        return format(mb / 1024d) + "GB";
    }

    /**
     * The value is rounded half up to two places. stripTrailingZeros turns 12.50 into 12.5, and
     * toPlainString keeps 10.00 from printing as "1E+1", giving "10" instead.
     */
    private static String format(double value) {
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }
}
