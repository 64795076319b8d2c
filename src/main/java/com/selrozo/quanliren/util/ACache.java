/*
 * Each get() call builds a new instance over the same directory and creates the directory if it is
 * missing; clear() then deletes what it holds.
 */
package com.selrozo.quanliren.util;

import android.content.Context;

import java.io.File;

/**
 * The app's file cache in cacheDir/ACache.
 */
public class ACache {

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    public void clear() {
        File[] files = dir.listFiles();
        if (files != null) {
            // Only direct entries are removed, since File.delete fails on a non-empty
            // subdirectory, which stays.
            for (File f : files) {
                f.delete();
            }
        }
    }
}
