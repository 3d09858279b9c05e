/*
 * Keeps unsent upload batches as files in one app-private folder. init must set the folder first;
 * until then lists come back empty, deletes fail and writes return false. File names are
 * fixed-width numbers, so sorting them by name gives writing order.
 */
package com.welrozo.statistics.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Batches that could not be sent, one file each, named by the time they were written.
 */
public class CacheUtils {
    private static File sDir;
    /**
     * The counter separates files written in the same millisecond.
     */
    private static int sSeq;

    public static void init(Context context) {
        sDir = new File(context.getFilesDir(), "hupu_mount_cache");
        sDir.mkdirs();
    }

    /** Cached files, oldest first; empty before init. */
    public static List<File> getCacheList() {
        File[] files = sDir != null ? sDir.listFiles() : null;
        if (files == null) {
            return new ArrayList<>();
        }
        // The zero-padded names sort by text in the order they were written.
        Arrays.sort(files);
        return new ArrayList<>(Arrays.asList(files));
    }

    /** The file's text, or null when it can't be read. */
    public static String readText(String name) {
        File f = new File(sDir, name);
        try (FileInputStream in = new FileInputStream(f)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            // Null tells the caller the file could not be read, so it is not treated as an empty
            // batch.
            return null;
        }
    }

    public static boolean deleteFile(String name) {
        // False before init, as well as when the file cannot be deleted.
        return sDir != null && new File(sDir, name).delete();
    }

    public static synchronized boolean writeToFile(String content) {
        if (sDir == null) {
            return false;
        }
        // Time 123 ms with counter 5 gives "000000000000123_0005"; the counter wraps after 9999.
        File f = new File(sDir, String.format("%015d_%04d", System.currentTimeMillis(), sSeq++ % 10000));
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            HupuLog.e("CacheUtils", "writeToFile", e);
            return false;
        }
    }
}
