/*
 * Maps each url to a file in an images folder under the app cache. The file is named by the
 * decimal hash code of the url, which can be negative, such as -1234.
 */
package com.melderen.sekolahsabatapp.imageutils;

import android.content.Context;

import java.io.File;

/**
 * Downloaded images, one file per url, in the app's cache folder.
 */
public class FileCache {
    private final File cacheDir;

    public FileCache(Context context) {
        cacheDir = new File(context.getCacheDir(), "images");
        cacheDir.mkdirs();
    }

    public File getFile(String url) {
        return new File(cacheDir, String.valueOf(url.hashCode()));
    }

    public void clear() {
        File[] files = cacheDir.listFiles();
        // listFiles gives null when the folder is missing or unreadable, and there is then nothing
        // to delete.
        if (files == null) return;
        for (File f : files) {
            f.delete();
        }
    }
}
